/*
 * Answers every POST with an empty 200 whatever its body holds, so a batch sent here is never
 * refused; any other method gets 405.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the analytics collector: accepts POSTed batches over HTTPS on localhost and keeps
 * each line it received, in order.
 */
public class CollectorStub extends Dispatcher {

    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    public MockWebServer server;

    public static CollectorStub start() throws IOException {
        CollectorStub collector = new CollectorStub();
        collector.server = LocalHttps.start(collector);
        return collector;
    }

    public String url() {
        return server.url("/events/").toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod()))
            return new MockResponse().setResponseCode(405);
        for (String line : request.getBody().readUtf8().split("\n")) {
            if (!line.isEmpty())
                lines.add(line);
        }
        return new MockResponse();
    }

}
