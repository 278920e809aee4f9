package net.dalsalix.mc.relay;

import java.io.IOException;

public class TagTemporarilyLostException extends IOException {
}
