/*
 * Declares how a request modifier is made for an id and how a RestClient is wrapped for that id.
 */
package app.accounts;

import net.dalsalix.mc.rest.RequestModifier;
import net.dalsalix.mc.rest.RestClient;

public interface RequestDecorator
{
    RequestModifier createCallContext(String id);

    RestClient decorate(RestClient client, String id);
}
