package net.solmedex.sdk.api;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solmedex.AccessMobileFactory;
import net.solmedex.SdkProperty;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.access.AccessMobile;
import net.solmedex.sdk.api.access.OnTouchControl;
import net.solmedex.sdk.api.exceptions.RemoteException;

/**
 * Instances are cached per store path, not per context. The context is used only on first creation
 * for a path.
 */
public abstract class BlueIDAccess {
  private static final Map<String, BlueIDAccess> instances = new HashMap<>();

  /**
   * Returns the BlueIDAccess instance for the given context, creating it on first use. Repeated
   * calls return the same cached instance.
   *
   * @param context The android context
   * @return a BlueIDAccess instance
   */
  public static BlueIDAccess getInstance(Context context) {
    return getInstance(context, SdkProperty.STORE_PATH.getWithDefault("blueid"));
  }

  /**
   * The factory is reached by reflection. On failure nothing is cached, so the next call tries
   * again; every error is wrapped in RuntimeException.
   */
  private static BlueIDAccess getInstance(Context context, String path) {
    BlueIDAccess access;
    if (!instances.containsKey(path)) {
      try {
        Class<?> factoryClass = Class.forName(SdkFactory.class.getName());
        Method m =
            factoryClass.getMethod("initAccess", new Class[] {Context.class, String.class});
        access = (BlueIDAccess) m.invoke(null, context, path);
        instances.put(path, access);
      } catch (Exception e) {
        throw new RuntimeException("Failed to initialize BlueID SDK for Android!", e);
      }
    } else {
      access = instances.get(path);
    }

    return access;
  }

  /** Starts building the initialization parameters. */
  public abstract InitParametersBuilder initialize();

  /**
   * Returns the "code" query parameter only before initialization, and only for a VIEW or MAIN
   * intent carrying a data URI. In every other case it returns null, including when the parameter
   * is absent.
   */
  public String getInvitationCode(Intent intent) {
    if (isInitialized()) {
      return null;
    }

    if (intent.getAction() == null
        || (!intent.getAction().equals(Intent.ACTION_VIEW)
        && !intent.getAction().equals(Intent.ACTION_MAIN))) {
      return null;
    }

    if (intent.getData() == null) {
      return null;
    }

    return intent.getData().getQueryParameter("code");
  }

  public abstract Map<String, String> getInstanceInformation();

  /** Triggers synchronization with the backend. */
  public abstract void synchronize();

  /**
   * @return The date and time of the last synchronization
   */
  public abstract Date getLastSynchronizationDate();

  /** Destroys the current instance. */
  public abstract void destroy();

  /**
   * @return The mobile access interface
   */
  public abstract AccessMobile getMobile();

  /** @return A lock by given secured object id. */
  public abstract AccessLock getLockBySecuredObjectId(String id);

  /** @return A list of all locks the underlying account may access. */
  public abstract List<AccessLock> getLocks();

  /** @return Whether this instance is ready to be used */
  public abstract boolean isInitialized();

  /** OnTouch */
  public abstract OnTouchControl onTouch();

  /**
   * The fields are package-private so the factory can read them in createAccess.
   */
  public static class InitParametersBuilder {

    private static final String DEFAULT_BACKEND = "https://ac-api.ac-prod.example";

    String acBackend;
    String acInvitationCode;

    private final AccessMobileFactory accessInitializer;

    InitParametersBuilder(AccessMobileFactory accessInitializer) {
      this.accessInitializer = accessInitializer;
    }

    public InitParametersBuilder onBackend(String backend) {
      this.acBackend = backend;
      return this;
    }

    public InitParametersBuilder withInvitationCode(String code) {
      this.acInvitationCode = code;
      return this;
    }

    public AccessMobile now() throws RemoteException {
      // A null or empty backend is replaced by the default and stored back into the builder before
      // the factory sees it.
      if (this.acBackend == null || "".equals(this.acBackend)) {
        this.acBackend = DEFAULT_BACKEND;
      }
      return accessInitializer.createAccess(this);
    }
  }
}
