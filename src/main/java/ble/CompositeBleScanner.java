/*
 * Combines several scanners into one. Its parser tries each child parser in list order and returns
 * the first non-null Codec, or null if none matches. Its service filters are the children's
 * filters concatenated, with duplicates kept.
 */
package ble;

import java.util.ArrayList;
import java.util.List;

import scan.Codec;
import scan.Parser;
import scan.Scanner;
import config.ServiceSpec;

public class CompositeBleScanner implements Scanner {
    private final List<Scanner> scanners;

    public CompositeBleScanner(List<Scanner> scanners) {

        this.scanners = scanners;
    }

    private Codec matchFilters(List<Parser> parse, byte[] rawAdvData) {

        return firstMatch(rawAdvData, parse);
    }

    /**
     * Order decides ties: when two parsers could read the same data, the earlier scanner wins.
     */
    private Codec firstMatch(byte[] rawAdvData, List<Parser> parse) {
        for (Parser parsingFunction : parse) {
            Codec scannedMessage = parsingFunction.parse(rawAdvData);
            if (scannedMessage != null) {
                return scannedMessage;
            }
        }

        return null;
    }


    @Override
    public Parser createParser() {
        // Child parsers are created once here and reused by every call of the returned lambda.
        List<Parser> parsers = new ArrayList<>(scanners.size());
        for (Scanner scanner : scanners) {
            parsers.add(scanner.createParser());
        }

        return rawAdvData -> matchFilters(parsers, rawAdvData);
    }

    @Override
    public List<ServiceSpec> getServiceFilters() {
        ArrayList<ServiceSpec> serviceIds = new ArrayList<>(scanners.size());
        for (Scanner scanner : scanners) {
            serviceIds.addAll(scanner.getServiceFilters());
        }

        return serviceIds;
    }
}
