/*
 * Wraps a stream connection and routes its raw streams through a list of filters, which may wrap
 * the streams or change the attribute map. The first call to openInputStream or openOutputStream
 * runs applyFilters, which sets both stream fields at once, so the chain normally runs once. close
 * marks the connection closed, closes the filtered streams and then the delegate.
 */
package net.solmedex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solmedex.sdk.conn.channels.ConnectionFilter;
import net.solmedex.sdk.conn.channels.ConnectionFilterChain;

/**
 * Applies channel filters on a delegate stream connection.
 */
public class FilteredConnection implements StreamConnection {
	private final List<ConnectionFilter> filters;
	private OutputStream outputStream;
	private InputStream inputStream;
	private Map<String, Object> attributes = new HashMap<>();
	private volatile boolean closed = false;
	private final StreamConnection delegate;
	private final String name;

	public FilteredConnection(StreamConnection delegate, List<ConnectionFilter> filters) {
		this.delegate = delegate;
		this.filters = filters;
		this.name = delegate.getName();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		if (outputStream == null) {
			applyFilters();
		}
		return outputStream;
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if (inputStream == null) {
			applyFilters();
		}

		return inputStream;
	}

	/**
	 * @return the name as returned by the underlying stream connection at the time of the ctor invocation
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void close() {
		closed = true;
		IoUtils.closeQuietly(outputStream);
		IoUtils.closeQuietly(inputStream);

		if (delegate != null) {
			delegate.close();
		}
	}

	public boolean isClosed() {
		return this.closed;
	}

	public void applyFilters() throws IOException {
		InputStream rawIn = delegate.openInputStream();
		OutputStream rawOut = delegate.openOutputStream();

		// Each applyFilters call makes a new chain with pos at 0, so filters always run in list
		// order from the first.
		final ConnectionFilterChain chain = new ConnectionFilterChain() {
			private int pos = 0;

			@Override
			public void abort(InputStream in, OutputStream out, Map<String, Object> attributes) {
				// Lets a filter end the chain early: its streams and map are used as final, and
				// the remaining filters never run.
				inputStream = in;
				outputStream = out;
				FilteredConnection.this.attributes = attributes;
			}

			@Override
			public void doFilter(InputStream in, OutputStream out, Map<String, Object> attributes)
					throws IOException {
				// Past the last filter, or with a null list, the streams given are stored as the
				// connection's streams; a filter that calls neither doFilter nor abort leaves them
				// null.
				if (filters == null || pos >= filters.size()) {
					inputStream = in;
					outputStream = out;
					FilteredConnection.this.attributes = attributes;
				} else {
					ConnectionFilter f = filters.get(pos++);
					f.doFilter(in, out, attributes, this);
				}
			}
		};

		chain.doFilter(rawIn, rawOut, attributes);
	}
}
