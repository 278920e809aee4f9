/*
 * Declares a typed REST call that takes an input object and a target Type for the result, runs
 * over a given RestClient and can be cancelled.
 */
package net.dalsalix.mc.rest;

import java.lang.reflect.Type;

import tasks.CancellationToken;
import tasks.Task2;

public interface RestClient2 {

    <TIn, TOut> Task2<TOut> execute(RestClient client, String url, RestRequest.HttpMethod httpMethod, TIn input, Type outType, CancellationToken ct);
}
