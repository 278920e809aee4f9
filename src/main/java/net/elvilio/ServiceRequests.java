package net.elvilio;

import card.channel.CardSession;

import functions.ProgressListener;

import net.dalsalix.mc.rest.RequestModifier;

import tasks.CancellationToken;
import tasks.Task2;

/**
 * A single request and response exchanged for a card session. A null readTimeout waits without
 * limit; ct can cancel the wait.
 */
public interface ServiceRequests {
  /**
   * Send request and wait for the response from the server.
   *
   * @param requestModifier Modifier applied to the request.
   * @param cardSession The card session used for the exchange.
   * @param requestId Id of the request message.
   * @param readTimeout The time to wait for the response. Use null to disable the timeout
   *                    completely.
   * @param progress    Receives progress updates.
   * @param ct        Interruption token.
   * @return A {@link Task2} that completes with the response.
   */
  Task2<String> requestResponse(final RequestModifier requestModifier, final CardSession cardSession,
      final String requestId, final Integer readTimeout, final ProgressListener<Float, RuntimeException> progress, CancellationToken ct);
}
