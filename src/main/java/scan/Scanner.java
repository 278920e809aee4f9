package scan;

import java.util.List;

import config.ServiceSpec;

/**
 * An advertisement format: a parser for its advertisements and the services a platform scan
 * filters on.
 */
public interface Scanner {
    Parser createParser();

    List<ServiceSpec> getServiceFilters();
}
