/*
 * Stand-in for the report server that the app's session screen checks and opens: GET /info.jsp
 * and /mobile_index.jsp answer 200 with a small page, every other path 404. With the switch "old"
 * it plays a server too old for the mobile site: mobile_index.jsp answers 404 too.
 * Run alone: java stubs/ReportServer.java PORT [old]   (the tests start it on a free port)
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer
{
	private final HttpServer server;
	/** The paths asked for, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public ReportServer(int port, boolean old) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			boolean found = path.equals("/info.jsp") || (path.equals("/mobile_index.jsp") && !old);
			byte[] body = (found ? "<html><body>" + path + "</body></html>" : "Not found").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
			System.out.println(exchange.getRequestMethod() + " " + path + " -> " + (found ? 200 : 404));
		});
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		ReportServer server = new ReportServer(Integer.parseInt(args[0]), args.length > 1 && args[1].equals("old"));
		System.out.println("Report server stand-in on http://localhost:" + server.getPort() + (args.length > 1 ? " (" + args[1] + ")" : ""));
	}
}
