/*
 * Maps an outgoing RestRequest to the request actually sent; RequestUtils uses it to add headers.
 */
package net.dalsalix.mc.rest;

public interface RequestModifier {

    RestRequest decorate(RestRequest request);
}
