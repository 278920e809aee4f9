/*
 * Matches scan payloads that carry service data for the 16-bit UUID 0xFD5E and returns that data
 * as a Codec. createParser fixes the expected identifier once; each payload is then walked one AD
 * structure at a time. The first service-data structure that readServiceData accepts ends the
 * walk. getServiceFilters reports one fixed ServiceSpec.
 */
package ble;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

import scan.Codec;
import scan.Scanner;
import scan.Parser;
import config.ServiceSpec;

import functional.Supplier;

public class ManufacturerIdFilter implements Scanner {
    /**
     * This is resolved on each createParser call; a null result lets any identifier match.
     */
    private final Supplier<Integer, RuntimeException> idSupplier;

    private final static String manufacturerIdHex = UuidUtils.toHexShort(0xFD5E);
    /**
     * Built from the full form of 0xFD5E and two copies of a fixed base UUID whose characters 4 to
     * 7 become "0003" and "0002".
     */
    private final static ServiceSpec manufacturerFilter = new ServiceSpec(
            UuidUtils.toUuid(0xFD5E),
            UuidUtils.withShortCode("6e65742e-7470-6b79-2e53-6d6172745779", UuidUtils.toHexShort(3)),
            UuidUtils.withShortCode("6e65742e-7470-6b79-2e53-6d6172745779", UuidUtils.toHexShort(2))
    );

    public ManufacturerIdFilter(Integer id) {
        this(() -> identity(id));
    }

    public ManufacturerIdFilter(Supplier<Integer, RuntimeException> idSupplier) {
        this.idSupplier = idSupplier;
    }

    private Codec matchesManufacturer(Integer manufacturerId, byte[] data) {
        return parseManufacturerData(data, manufacturerId);
    }

    private static Integer identity(Integer input) {
        return input;
    }

    private Codec parseManufacturerData(byte[] scanData, Integer manufacturerId) {
        ByteBuffer data = ByteBuffer.wrap(scanData).order(ByteOrder.LITTLE_ENDIAN);
        // Each structure is a length byte, a type byte and length-1 data bytes. The length is
        // signed, so 0 or 128 and above end the walk; e.g. 03 16 5E FD is type 22 with end two
        // bytes past the type.
        while (data.remaining() > 2) {
            byte length = data.get();
            if (length < 1) {
                break;
            }

            byte adType = data.get();

            int end = data.position() + (length - 1);
            // A structure running past the buffer ends the walk; the limit confines
            // readServiceData to this structure.
            if (end > data.capacity()) {
                break;
            }
            ((Buffer) data).limit(end);

            switch (adType) {
                case 22: // service data with a 16-bit UUID
                    var result = readServiceData(data, manufacturerId);
                    if (result != null)
                        return new Codec(result);
                    break;
            }

            // Skip the data and loop again.
            ((Buffer) data).position(end);
            ((Buffer) data).limit(data.capacity());
        }

        return null;
    }

    // Reads the service data for UUID 0xFD5E, optionally checking the identifier that follows the header byte
    private static  byte[] readServiceData(ByteBuffer data, Integer manufacturerId) {
        int originalLimit = data.limit();

        // Needs the 2-byte UUID, the type byte, the 2-byte identifier and at least one data byte.
        if (data.remaining() < 6) {
            return null;
        }

        try {
            // This read is little-endian because of the order the caller set on the buffer.
            int companyId = data.getShort()&0xFFFF;
            if (companyId != 0xFD5E)
                return null;
            byte typeAndVersion = data.get();
            int mId = data.getShort()&0xFFFF;
            if (manufacturerId != null && mId != manufacturerId)
                return null;
            // Entries are accepted only when their two low bits are zero.
            if ((typeAndVersion & 3) != 0)
                return null;
            // The high nibble plus one gives the data length, e.g. 0x30 yields 4. The result holds
            // that count at index 0, zero at index 1 and the data from index 2.
            byte remaining = (byte) (((typeAndVersion & 0xF0) >> 4) + 1);
            if (remaining > data.remaining()) {
                return null;
            }
            byte[] serviceData = new byte[remaining + 2];
            serviceData[0] = remaining;
            data.get(serviceData, 2, remaining);
            return serviceData;
        } finally {
            ((Buffer) data).limit(originalLimit);
        }
    }

    @Override
    public Parser createParser() {
        var manufacturerId = idSupplier.invoke();
        // An out-of-range identifier fails here, at parser creation, not during scanning.
        if (manufacturerId != null)
            if (manufacturerId < 0 || manufacturerId > 0xFFFF)
                throw new IllegalArgumentException();
        return payload -> matchesManufacturer(manufacturerId, payload);
    }

    @Override
    public List<ServiceSpec> getServiceFilters() {
        return Collections.singletonList(manufacturerFilter);
    }
}
