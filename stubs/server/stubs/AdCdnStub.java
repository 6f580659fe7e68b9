package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the ad CDN: serves the files of stubs/cdn by the last segment of the path, over
 * HTTPS on localhost. "{base}" in a JSON list becomes this server's own address.
 */
public class AdCdnStub extends Dispatcher {

    public final File dir;
    public String base;

    public AdCdnStub(File dir) {
        this.dir = dir;
    }

    public static MockWebServer start() throws IOException {
        return start(new AdCdnStub(new File("stubs/cdn")));
    }

    /**
     * Serves cdn over HTTPS on localhost, with its lists pointing at this server.
     */
    public static MockWebServer start(AdCdnStub cdn) throws IOException {
        MockWebServer server = LocalHttps.start(cdn);
        cdn.base = "https://localhost:" + server.getPort();
        return server;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                String text = new String(data, StandardCharsets.UTF_8).replace("{base}", base);
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(text);
            }
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(data));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(404);
        }
    }

}
