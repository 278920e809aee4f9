package card.channel;

import tasks.CancellationToken;
import tasks.Task2;

/**
 * Each operation returns a Task2; transceive sends a command and yields the card's response in one
 * call.
 */
public abstract interface CardChannel {
  /**
   * Select the applet on the card
   */
  public abstract Task2<Void> selectApplet(final CancellationToken ct);

  /**
   * Reset the card
   */
  public abstract Task2<Void> reset();  

  /**
   * Send a command to the card and return its response
   */
  public abstract Task2<byte[]> transceive(final byte[] cmd, final CancellationToken ct);
}
