package connection;

import card.channel.CardSession;

/**
 * A card session that carries the id of the connection it runs over (ConnectionUtils.withId).
 */
public interface IdentifiedConnection extends CardSession {

    int getId();
}
