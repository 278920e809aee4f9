/*
 * Forwards protocol records received for a user and device to a REST endpoint as a single PUT
 * request. Each call turns the record list into TTCP packages that share one clock reading and
 * sends them through the REST client under a cancellation token. It only logs the outcome. A
 * failed send drops the records, just as an empty list does, and nothing is returned to the
 * caller.
 */
package app.accounts;

import com.zallevo.mobile.concurrent.AsyncException;

import core.Clock;

import protocol.ProtocolRecord;

import app.log.LogFacade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tasks.CancellationTokens;

import net.dalsalix.mc.model.TtcpPackage;
import net.dalsalix.mc.rest.ApiEndpoints;
import net.dalsalix.mc.rest.RestRequest;

public class PassThroughManager implements UserNotificationListener {
    private static final String TAG = "PassThroughManagerImpl";

    private final Clock clock;

    private final ApiEndpoints deviceIdProvider;

    private final RestClient restClient;

    public PassThroughManager(final Clock clock,
                                 final ApiEndpoints deviceIdProvider,
                                 final RestClient restClient) {

        this.clock = clock;
        this.deviceIdProvider = deviceIdProvider;
        this.restClient = restClient;
    }

    /**
     * Turns a send failure into a null value, so the chain completes normally instead of failing.
     */
    private static Object onSendFailure(AsyncException ex) {
                /* we cannot forward the package. This is similar to the behavior we have when
                 processing an empty list. In both cases, we just swallow the unforwarded records. */
        LogFacade.warnWithThrowable(TAG, "Couldn't send pass through records.", ex);
        return null;
    }

    private static Object onSendSuccess(Object response) {
        LogFacade.debug(TAG, "Pass through records successfully sent.");
        return null;
    }

    @Override
    public void onNotifications(final String userId,
                                final String deviceId,
                                final List<ProtocolRecord> records
    ) {
        // Null and empty lists end here, so no request is sent and neither the endpoint URL nor
        // the clock is read.
        if (records == null || records.size() == 0) {
            return;
        }

        String ttcpUrl = deviceIdProvider.directTtcpUrl();
        // The clock is read once, so every package in a batch carries the same received date.
        // Three records give three packages, each with this one timestamp and its record's type as
        // text.
        Date receivedDate = this.clock.getTime();
        ArrayList<TtcpPackage> ttcpPackages = new ArrayList<>();
        for (ProtocolRecord record : records) {
            TtcpPackage ttcpPackage = new TtcpPackage(deviceId, receivedDate, record.getType().toString(), record.getPayload());
            ttcpPackages.add(ttcpPackage);
        }

        LogFacade.debug(TAG, "Sending pass through records.");
        // The null result type asks for no typed result, and the token comes from
        // cancelAfter(10000). No task is handed back, so success and failure show up only in the
        // log.
        restClient.requestClass(userId, ttcpUrl, RestRequest.HttpMethod.PUT, ttcpPackages, null, CancellationTokens.cancelAfter(10000))
            .map(response -> onSendSuccess(response))
            .recoverValue(ex -> onSendFailure(ex))
            .dispose();
    }
}
