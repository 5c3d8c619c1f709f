import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/**
 * Build step (build/prepare.sh): runs the SQL text file into a new SQLite database (sqlite-jdbc) and
 * writes it xz-compressed, as updatedb/ExtractLocalDB reads the raw resource filmscrapy_db.
 * Usage: java -cp "target/build-tools/*" build/FilmDB.java src/main/sql/filmscrapy.sql out.xz
 */
public class FilmDB {
    public static void main(String[] args) throws Exception {
        File out = new File(args[1]);
        File db = File.createTempFile("filmscrapy", ".db");
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        db.delete();
        String sql = new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8);
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
             Statement statement = connection.createStatement()) {
            // Statements end with ';' at a line end; "--" lines are comments.
            for (String part : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
                if (part.trim().length() > 0) {
                    statement.executeUpdate(part);
                }
            }
        }
        try (OutputStream xz = new XZOutputStream(new FileOutputStream(out), new LZMA2Options())) {
            Files.copy(db.toPath(), xz);
        }
        db.delete();
    }
}
