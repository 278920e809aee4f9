/*
 * Matches scan payloads that both list a given 128-bit service UUID and carry
 * manufacturer-specific data in an expected layout, returning that data as a Codec. createParser
 * resolves the UUID once into 16 bytes; each payload is then walked one AD structure at a time.
 * The walk records whether any UUID list holds that value and keeps the first manufacturer data
 * extractServiceData accepts. getServiceFilters resolves the supplier again on each call.
 */
package ble;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

import validation.ByteValidator;

import scan.Codec;
import scan.Scanner;
import scan.Parser;
import config.ServiceSpec;

import functional.Supplier;

public class ServiceUuidFilter implements Scanner {
    private final Supplier<String, RuntimeException> uuidSupplier;

    public ServiceUuidFilter(String uuid) {
        this(() -> identity(uuid));
    }

    public ServiceUuidFilter(Supplier<String, RuntimeException> uuidSupplier) {
        this.uuidSupplier = uuidSupplier;
    }

    private ServiceSpec buildFilter(String serviceUuid) {
        // The spec holds the full UUID plus two copies whose characters 4 to 7 become "0003" and
        // "0002".
        var shortMatch16 = UuidUtils.withShortCode(serviceUuid, UuidUtils.toHexShort(3));
        var shortMatch = UuidUtils.withShortCode(serviceUuid, UuidUtils.toHexShort(2));
        return new ServiceSpec(serviceUuid, shortMatch16, shortMatch);
    }

    private static boolean containsSequence(ByteBuffer buffer, ByteBuffer toMatch) {
        // Need to limit the destination and do a == comparison
        var length = toMatch.capacity();
        int dataRemaining = buffer.remaining();
        while (dataRemaining >= length) {
            ((Buffer) buffer).limit(buffer.position() + length);
            if (buffer.compareTo(toMatch) == 0) {
                return true;
            }
            ((Buffer) buffer).position(buffer.position() + length);
            dataRemaining -= length;
        }

        return false;
    }

    private Codec matchPayload(ByteBuffer serviceUuidBuffer, byte[] data) {
        return parseAdvertisement(data, serviceUuidBuffer);
    }

    private static String identity(String input) {
        return input;
    }

    private Codec parseAdvertisement(byte[] scanData, ByteBuffer serviceUuidBuffer) {
        byte[] serviceData = null;
        boolean matchesService = false;

        ByteBuffer data = ByteBuffer.wrap(scanData).order(ByteOrder.LITTLE_ENDIAN);
        while (data.remaining() > 2) {
            byte length = data.get();
            if (length < 1) {
                break;
            }

            byte adType = data.get();

            int end = data.position() + (length - 1);
            if (end > data.capacity()) {
                break;
            }
            ((Buffer) data).limit(end);

            switch (adType) {
                // -1 is type 0xFF as a signed byte; once data is found, later 0xFF structures are
                // ignored.
                case -1:
                    if (serviceData == null) {
                        serviceData = findServiceData(data);
                    }
                    break;
                case 6: // PARTIAL_UUID_128
                case 7: // COMPLETE_UUID_128
                    // After a match, later UUID lists are not searched.
                    if (!matchesService) {
                        matchesService = containsSequence(data, serviceUuidBuffer);
                    }
                    break;
            }

            // Skip the data and loop again.
            ((Buffer) data).position(end);
            ((Buffer) data).limit(data.capacity());
        }

        // Both must be found, in any order among the structures.
        if (serviceData != null && matchesService) {
            return new Codec(serviceData);
        } else {
            return null;
        }
    }

    // We are looking for the service data field of a manufacturer specific ADtype type
    private static byte[] findServiceData(ByteBuffer data) {
        int originalLimit = data.limit();

        // Needs the 2-byte company identifier, the type byte and at least one data byte.
        if (data.remaining() < 4) {
            return null;
        }

        try {
            // Skip the company identifier.
            data.getShort();
            var serviceData = extractServiceData(data);

            return serviceData;
        } finally {
            ((Buffer) data).limit(originalLimit);
        }
    }

    private static byte[] extractServiceData(ByteBuffer data) {
        byte typeAndFlags = data.get();
        // The low seven bits must equal 1; the high bit selects the layout.
        if ((typeAndFlags & 0x7F) != 0x01) {
            return null; // not service data
        }

        var isSpec = (typeAndFlags & 0x80) == 0;
        // With the high bit clear, every byte after the type byte is returned as is.
        if (isSpec) {
            byte[] serviceData = new byte[data.remaining()];
            data.get(serviceData);
            return serviceData;
        }

        // Otherwise at least five bytes must follow. A leading zero is dropped, and any other
        // first byte is kept by stepping back. E.g. 00 plus five bytes gives a 7-byte result: the
        // count 5 at index 0, zero at index 1, then the data.
        if (data.remaining() < 5) {
            return null;
        }
        var nextByte = data.get();
        if (nextByte != 0) {
            ((Buffer) data).position(data.position() - 1);
        }

        byte[] serviceData = new byte[data.remaining() + 2];
        serviceData[0] = (byte) data.remaining();
        data.get(serviceData, 2, data.remaining());
        return serviceData;
    }

    @Override
    public Parser createParser() {
        var serviceUuid = uuidSupplier.invoke();
        // Fails at parser creation unless removing dashes leaves 32 hex characters.
        var uuidBytes = UuidUtils.uuidToBytes(serviceUuid);
        ByteValidator.validate(uuidBytes);
        var serviceUuidBuffer = ByteBuffer.wrap(uuidBytes);
        return payload -> matchPayload(serviceUuidBuffer, payload);
    }

    @Override
    public List<ServiceSpec> getServiceFilters() {
        var serviceUuid = uuidSupplier.invoke();
        return Collections.singletonList(buildFilter(serviceUuid));
    }
}
