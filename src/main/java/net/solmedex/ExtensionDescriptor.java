/*
 * Holds a type and size pair and moves it to and from a stream as two ints, type first, then size;
 * read and write use the same order, so written descriptors read back with the same values.
 */
package net.solmedex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtensionDescriptor {
  private final int size;
  private final int type;

  public ExtensionDescriptor(int type, int size) {
    this.type = type;
    this.size = size;
  }

  public static ExtensionDescriptor read(InputStream is) throws IOException {
    int type = IoUtils.readInt(is);

    int size = IoUtils.readInt(is);

    return new ExtensionDescriptor(type, size);
  }

  public int getSize() {
    return size;
  }

  public void write(OutputStream os) throws IOException {
    IoUtils.writeInt(os, this.type);
    IoUtils.writeInt(os, this.size);
  }

  public int getType() {
    return type;
  }

  @Override
  public String toString() {
    return "ExtensionDescriptor{" + "type=" + type + ", size=" + size + '}';
  }
}
