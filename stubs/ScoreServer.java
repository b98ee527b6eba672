/*
 * Stand-in for the game's score server, which can't be had here. It answers the GET that
 * GlobalScoreForm sends to /backend/scoresubmission.asp: decodes the query, records the
 * submission (game, name, score, series, e-mail, country) on standard output and as one line in
 * a file, and answers 200.
 *
 * Run: java stubs/ScoreServer.java [port] [file]   (defaults: 8099, submissions.log)
 * It listens on 127.0.0.1 only. The game reaches it as its HTTP proxy:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099
 */
import com.sun.net.httpserver.HttpServer;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScoreServer {
   private static final String[] FIELDS = {"game", "name", "score", "series", "email", "country"};

   public static void main(String[] args) throws Exception {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
      String file = args.length > 1 ? args[1] : "submissions.log";
      PrintStream out = new PrintStream(System.out, true, "UTF-8");
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/backend/scoresubmission.asp", exchange -> {
         Map<String, String> query = new LinkedHashMap<>();
         String raw = exchange.getRequestURI().getRawQuery();
         for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
         }
         StringBuilder line = new StringBuilder();
         for (String field : FIELDS) {
            line.append(line.length() > 0 ? "\t" : "").append(field).append('=').append(query.getOrDefault(field, ""));
         }
         synchronized (ScoreServer.class) {
            out.println(line);
            try (OutputStream log = new FileOutputStream(file, true)) {
               log.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
         }
         byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
         exchange.sendResponseHeaders(200, body.length);
         try (OutputStream response = exchange.getResponseBody()) {
            response.write(body);
         }
      });
      server.start();
      out.println("score server on 127.0.0.1:" + port + ", recording to " + file);
   }
}
