package config;

/**
 * The GATT services a connection may use, in the order they are tried.
 */
public interface ServiceProvider {
    Iterable<ServiceSpec> getServiceSpecs();
}
