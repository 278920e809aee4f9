/*
 * Declares the card operations as tasks, with sending bytes and receiving the response as separate
 * calls that each take a cancellation token.
 */
package card.channel;

import tasks.CancellationToken;
import tasks.Task2;

public interface CardSession {   

  public abstract Task2<Void> selectApplet(final CancellationToken ct);

  public abstract Task2<Void> reset();  

  public abstract Task2<Void> send(final byte[] data, final CancellationToken ct);

  public abstract Task2<byte[]> receive(final CancellationToken ct);
}
