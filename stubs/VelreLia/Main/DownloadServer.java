package VelreLia.Main;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the maker's download server, which cannot be had here. It serves the files of a
 * folder over HTTP on loopback: "android/version.txt" (the newest version number, asked for by
 * Global.check4Update) and "android/velrelia1-release.apk" (fetched by "Download Latest
 * Version"); a missing file answers 404. Point the program at it with update_server.dat.
 */
public class DownloadServer
{
	private final HttpServer server;

	public DownloadServer(final File folder) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File f = new File(folder, exchange.getRequestURI().getPath());
			byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			exchange.sendResponseHeaders(f.isFile() ? 200 : 404, b.length > 0 ? b.length : -1);
			try (OutputStream o = exchange.getResponseBody()) {
				o.write(b);
			}
		});
		server.start();
	}

	/** The address to write into update_server.dat. */
	public String url()
	{
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}
}
