/*
 * Abstract base for request frames whose concrete class is chosen when the JSON is read. The
 * @JsonAdapter annotation makes Gson use the nested factory whenever this base type is requested.
 * That factory delegates to a GsonDiscriminatorTypeAdapterFactory, which picks the data or the
 * result subclass. Writing a value declared as this base type throws
 * UnsupportedOperationException.
 */
package net.dalsalix.mc.model.relay;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import net.dalsalix.mc.rest.GsonDiscriminatorTypeAdapterFactory;

@JsonAdapter(WebSocketRequestFrame.WebSocketRequestTypeAdapterFactory.class)
public abstract class WebSocketRequestFrame {

    /**
     * Boxed, so a frame without a progress field keeps null rather than 0.
     */
    private Float progress;

    public Float getProgress() {
        return progress;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public static class WebSocketRequestTypeAdapterFactory implements TypeAdapterFactory {
        public WebSocketRequestTypeAdapterFactory() {
            inner = new GsonDiscriminatorTypeAdapterFactory(WebSocketRequestFrame.class,
                            d -> {
                                // An explicit frameType string wins. Without it, isResult true
                                // selects Result, and anything else selects Data, including a
                                // missing field. For example {"isResult":true} gives Result, {}
                                // gives Data, and {"frameType":"Result"} gives Result. A frameType
                                // not registered below makes the read return null.
                                final JsonElement frameType = d.get("frameType");
                                if (frameType != null) {
                                    return frameType.getAsString();
                                }

                                final JsonElement isResult = d.get("isResult");
                                return isResult != null && isResult.getAsBoolean()
                                        ? "Result"
                                        : "Data";
                            })
                    .registerSubtype("Data", WebSocketDataRequestFrame.class)
                    .registerSubtype("Result", WebSocketResultFrame.class);
        }

        private final GsonDiscriminatorTypeAdapterFactory inner;

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returns null for any type other than WebSocketRequestFrame itself, so Gson falls
            // back to its normal adapters for the subclasses.
            return inner.create(gson, type);
        }
    }

}
