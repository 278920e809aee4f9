/*
 * Answers NFC host card emulation commands as a small APDU exchange with a reader. A select
 * command (INS 0xA4) opens a session: it gets the manager, creates a fresh queue and installs an
 * NFCHandler that queues outgoing bytes. The first 0xD0 write then carries a secured object id
 * that starts execution, and later writes are passed to the handler's connection. 0xB0 reads drain
 * the queued bytes, up to the requested length. The session fields are shared across calls, so a
 * select has to come first; an unknown command clears them.
 */
package net.solmedex.sdk.ontouch;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingDeque;

import net.solmedex.HexUtils;
import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.PrioritizedSecuredObject;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.ontouch.NFCHandler;
import net.solmedex.sdk.util.SdkUtils;

public class OnTouchHceService extends HostApduService {
    private static final Logger LOG = LoggerFactory.getLogger(OnTouchHceService.class);
    /**
     * Trailing status words: every reply ends with one of these two byte pairs.
     */
    private static final byte[] successStatus = new byte[] { (byte) 0x90, (byte) 0x00 };
    private static final byte[] failureStatus = new byte[] { (byte) 0x62, (byte) 0x00 };

    private OnTouchManager sdkController;
    private boolean soidReceived;
    private NFCHandler nfcHandler;
    private LinkedBlockingDeque<byte[]> pendingResponses;

    /**
     * Removes up to maxBytes from the front of the queue, splitting a chunk that does not fit and
     * pushing its tail back to the front. Example: queue [10 bytes, 5 bytes] with maxBytes 12
     * returns 10 + 2 bytes and leaves [3 bytes] for the next read.
     */
    private byte[] takeBytes(LinkedBlockingDeque<byte[]> deque, int maxBytes) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] array;
        while (maxBytes > 0 && (array = deque.poll()) != null) {
            if (array.length <= maxBytes) {
                baos.write(array);
                maxBytes -= array.length;
            } else {
                baos.write(array, 0, maxBytes);
                byte[] remainder = new byte[array.length - maxBytes];
                System.arraycopy(array, maxBytes, remainder, 0, remainder.length);
                deque.addFirst(remainder);
                maxBytes = 0;
            }

            if (deque.size() == 0) {
                break;
            }
        }

        return baos.toByteArray();
    }

    /**
     * A failure never carries payload, and an empty or null payload gives the bare status.
     * Otherwise the status follows the payload, so 3 payload bytes give a 5-byte reply.
     */
    private static byte[] buildResponse(boolean success, byte... payload) {
        final byte[] status = (success) ? successStatus : failureStatus;

        if (!success || payload == null || payload.length == 0)
            return status;

        byte[] result = new byte[payload.length + status.length];

        System.arraycopy(payload, 0, result, 0, payload.length);
        System.arraycopy(status, 0, result, payload.length, status.length);

        LOG.debug("generated response: " + HexUtils.toHexString(result));
        return result;
    }

    /*
     READ BINARY: e.g. 00b0 0000 2d

     where:
     CLA = 0x00
     INS = 0xb0
     P1, P2 = 0x0000
     Le = 0x2d
     */
    private byte[] handleReadBinary(byte[] message) {
        LOG.debug("command: READ BINARY");

        if (sdkController == null) {
            LOG.error("OnTouch Sdk not initialized. Select correct AID first.");
            return null;
        }

        if (message.length != 5) {
            LOG.error("APDU is not in correct length. Should be 5 but is " + message.length);
            return null;
        }

        // Le is read as unsigned (0..255). Le 0 yields an empty array, which still counts as
        // success and returns just the status.
        int maxNumberOfBytesToRead = message[4] & 0xFF;
        LOG.debug("max to return: " + maxNumberOfBytesToRead);

        byte[] response = null;
        try {
            // Returns null only if draining throws. An empty queue gives an empty array, not a
            // failure.
            response = takeBytes(pendingResponses, maxNumberOfBytesToRead);
        } catch (Exception e) {
            LOG.error("failed to retrieve data from deque", e);
        }

        LOG.debug("return response");
        return response;
    }

    /**
     * Returns false and leaves sdkController null when a command is already running or the NFC
     * fallback cannot be initialized, so later reads and writes fail until a new select succeeds.
     */
    private boolean openSession() {
        LOG.debug("incoming NFC connection!");

        sdkController = AbstractOnTouchManager.getInstance(getApplicationContext());

        if (sdkController.isCommandExecuting()) {
            sdkController = null;
            return false;
        }

        if (!((AbstractOnTouchManager) sdkController).initializeNfcFallback()) {
            sdkController = null;
            return false;
        }

        // Resetting here makes the first write of each session count as the secured object id
        // again, and drops bytes left over from an earlier session.
        soidReceived = false;
        pendingResponses = new LinkedBlockingDeque<byte[]>();

        // Outgoing data from the application is only queued here; it reaches the reader when the
        // reader sends a READ BINARY.
        nfcHandler = new NFCHandler() {
            int totalBytesReceived = 0;

            @Override
            public void sendData(byte[] data) {
                LOG.debug(">>> received data from application: " + HexUtils.toHexString(data));

                try {
                    totalBytesReceived += data.length;

                    LOG.debug("received data from application: "
                            + HexUtils.toHexString(data));

                    pendingResponses.add(data);
                    LOG.debug("total APDU sent " + totalBytesReceived);
                } catch (Exception e) {
                    LOG.error("failed to put data into sendQueue", e);
                }
            }
        };

        SdkUtils.setNFCHandler(sdkController.getDevice(), nfcHandler);

        return true;
    }

    private boolean handleWriteBinary(byte[] message) {

        LOG.debug("command: WRITE BINARY");

        if (sdkController == null) {
            LOG.error("OnTouch Sdk not initialized. Select correct AID first.");
            return false;
        }

        if (message.length <= 5) {
            LOG.error("APDU is not in correct length. Should be more than 5" +
                    " but is " + message.length);
            return false;
        }

        // Lc is at offset 4 and is read as unsigned. Bytes past 5 + Lc are ignored.
        int numberOfBytesToRead = message[4] & 0xFF;

        if (message.length < 5 + numberOfBytesToRead) {
            LOG.error("APDU is not in correct length. Should be at least " + (5 + numberOfBytesToRead) +
                    " but is " + message.length);
            return false;
        }

        byte[] payload = new byte[numberOfBytesToRead];
        System.arraycopy(message, 5, payload, 0, numberOfBytesToRead);

        // The flag is set before the lookup, so even an unknown id uses up the first write; all
        // later writes in the session go to the connection.
        if (!soidReceived) {
            soidReceived = true;
            final String soid = new String(payload, StandardCharsets.UTF_8).trim();

            LOG.debug("received SOID '" + soid + "'");

            boolean success = false;
            SecuredObject so = sdkController.getDevice().getSecuredObjectById(soid);
            if (so != null) {
                // Returns whatever startOnTouchExecution reports. A missing secured object gives a
                // failure status.
                success =  sdkController.startOnTouchExecution(
                        new PrioritizedSecuredObject(so, true, true, 100), "nfcpki");
            }

            return success;

        }

        // If the handler has no connection yet this throws, and processCommandApdu turns the
        // exception into the failure status.
        nfcHandler.getConnection().dataReceived(payload);

        return true;
    }

    @Override
    public void onDeactivated(int reason) {
        LOG.debug("NFC connection deactivated: " + reason);

        // Only the connection is closed here; sdkController and the queue stay set until the next
        // select or an unknown command.
        if (nfcHandler != null && nfcHandler.getConnection() != null) {
            nfcHandler.getConnection().closeConnection();
        }
    }

    @Override
    public byte[] processCommandApdu(byte[] message, Bundle extras) {
        LOG.debug("processCommandApdu: " + HexUtils.toHex(message));

        try {
            // Only CLA 0x00 with at least CLA and INS present is dispatched; anything else gets
            // the failure status.
            if (message.length < 2 || message[0] != 0x00) {
                LOG.debug("APDU is not in correct format.");
                return buildResponse(false);
            }

            byte[] content = null;
            boolean success = true;
            byte instruction = message[1];
            if (instruction == (byte) 0xA4) {
                success = openSession();
            } else if (instruction == (byte) 0xB0) {
                content = handleReadBinary(message);
                if (content == null) {
                    success = false;
                }
            } else if (instruction == (byte) 0xD0) {
                success = handleWriteBinary(message);
            } else {
                // reset states
                sdkController = null;
                pendingResponses = null;

                LOG.debug("Unknown APDU: " + HexUtils.toHex(message));
                success = false;
            }

            // content is set only for reads, so select and write replies are just a status word.
            return buildResponse(success, content);
        } catch (Exception e) {
            LOG.error("failed to handle APDU", e);
            // Any exception during handling becomes the bare failure status.
            return failureStatus;
        }
    }
}
