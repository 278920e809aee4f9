package device;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.keycontainer.PrimitiveReader;
import app.keycontainer.ProtocolCodec;
import app.keycontainer.RecordCodec;
import app.model.Attribute;
import app.model.KeyValueMessage;
import app.model.LockState;
import app.model.ProtocolMessage;
import app.model.ProtocolPayload;
import app.model.PushMessage;
import app.model.TypedRecord;
import app.model.VersionedBlock;

import card.channel.CardSession;

import connection.IdentifiedConnection;

import core.ConnectionFactory;

import crypto.SymmetricKeyProvider;

import lock.LockContext;

import protocol.ProtocolResponse;
import protocol.ReadDispatcher;
import protocol.ResponseData;
import protocol.ResponseEnvelope;
import protocol.TransportChannel;
import protocol.ValueReader;

import tasks.Async;
import tasks.CancellationToken;
import tasks.Task2;

/**
 * A connection to a lock over a card session. The lock's answer to the opening empty packet is
 * its state record (RecordCodec: a LOCK_STATE record, the nonce as its data); each payload of
 * records goes out as one AttributeListCodec message, and the lock answers with a list of sized
 * records, one per command, whose type byte is the response code.
 */
public class LockDevice {

    public static class LockInfo {

        private final byte[] lockId;

        LockInfo(byte[] lockId) {
            this.lockId = lockId;
        }

        public byte[] getLockId() {
            return lockId;
        }
    }

    public static class Handshake {

        private final LockInfo lockInfo;

        Handshake(LockInfo lockInfo) {
            this.lockInfo = lockInfo;
        }

        public LockInfo getLockInfo() {
            return lockInfo;
        }
    }

    private static final int MAX_PAYLOAD_SIZE = 1000;

    private final ConnectionFactory connectionFactory;
    private final IdentifiedConnection connection;
    private final TransportChannel transportChannel;
    private Handshake handshake;
    private LockContext context;

    public LockDevice(ConnectionFactory connectionFactory, IdentifiedConnection connection, TransportChannel transportChannel) {
        this.connectionFactory = connectionFactory;
        this.connection = connection;
        this.transportChannel = transportChannel;
    }

    /** Takes the lock's answer to the opening packet: its state record. */
    public void setMobileNonce(byte[] lockHello) {
        TypedRecord record = ProtocolCodec.decode(lockHello, new RecordCodec());
        if (!(record.value() instanceof LockState)) {
            throw new IllegalStateException("lock sent no state");
        }
        LockState lockState = (LockState) record.value();
        this.handshake = new Handshake(new LockInfo(lockState.getLockRef()));
        this.context = connectionFactory.createContext(lockState);
    }

    public Handshake getHandshake() {
        return handshake;
    }

    public LockContext getContext() {
        return context;
    }

    public Task2<Void> connect(CancellationToken cancellationToken) {
        return connection.selectApplet(cancellationToken);
    }

    public Task2<Void> getCloseTask() {
        return connection.reset();
    }

    public int getMaxPayloadSize() {
        return MAX_PAYLOAD_SIZE;
    }

    public CardSession getCredentials() {
        return connection;
    }

    public TransportChannel getTransportChannel() {
        return transportChannel;
    }

    /**
     * Sends the records as one payload and returns the lock's responses. The responses come in
     * the clear, so the key provider of the records' crypt containers is not needed to read them.
     */
    public Task2<List<ProtocolMessage>> sendPayloads(List<Attribute> records, SymmetricKeyProvider keyProvider, CancellationToken cancellationToken) {
        return Async.callAsync(() -> ProtocolCodec.encodePayload(new ProtocolPayload(records)))
                .flatMap(payload -> connection.send(payload, cancellationToken))
                .flatMap(v -> connection.receive(cancellationToken))
                .map(LockDevice::readResponses);
    }

    private static List<ProtocolMessage> readResponses(byte[] bytes) throws IOException {
        PrimitiveReader reader = new PrimitiveReader(new ByteArrayInputStream(bytes));
        List<byte[]> records = reader.readList(byte[].class, PrimitiveReader::readSizedBytes);
        List<ProtocolMessage> responses = new ArrayList<>();
        for (byte[] recordBytes : records) {
            responses.add(toResponse(ProtocolCodec.decode(recordBytes, new RecordCodec())));
        }
        return responses;
    }

    private static ProtocolResponse toResponse(TypedRecord record) {
        Object value = record.value();
        int code = record.type() & 0xFF;
        if (value instanceof LockState) {
            return new ProtocolResponse(code, value, null);
        }
        if (value instanceof PushMessage.Result) {
            return new ProtocolResponse(code, new ReadDispatcher.Payload(((PushMessage.Result) value).userData()), null);
        }
        if (value instanceof KeyValueMessage.Values) {
            KeyValueMessage.Values values = (KeyValueMessage.Values) value;
            return new ProtocolResponse(code, null, new ValueReader.Result(values.key(), values.value()));
        }
        if (value instanceof VersionedBlock) {
            return new ProtocolResponse(code, null, new ResponseEnvelope.Body(value));
        }
        if (value instanceof byte[]) {
            return new ProtocolResponse(code, null, new ResponseData((byte[]) value));
        }
        return new ProtocolResponse(code, value, null);
    }
}
