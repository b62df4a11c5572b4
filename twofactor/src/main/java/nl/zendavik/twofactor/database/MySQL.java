/*
 * Opens one JDBC connection to MySQL, using the host, port, database, credentials and table name
 * read from the plugin config, and creates the key table if it is absent. DataManager builds one
 * instance and calls connect when it is constructed. After that it uses getConnection and the
 * public table field in its queries. A failed connect is logged and its stack trace printed, and
 * the connection stays as it was.
 */
package nl.zendavik.twofactor.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import nl.zendavik.twofactor.Main;
import nl.zendavik.twofactor.util.Logger;

public class MySQL {

    private Connection connection;

    public String host;
    public String database;
    public String username;
    public String password;
    /**
     * DataManager reads this field directly when it builds each query string.
     */
    public String table;
    public int port;

    public void connect() {
        host = Main.getInstance().getConfig().getString("data.mysql.host");
        port = Main.getInstance().getConfig().getInt("data.mysql.port");
        database = Main.getInstance().getConfig().getString("data.mysql.database");
        username = Main.getInstance().getConfig().getString("data.mysql.username");
        password = Main.getInstance().getConfig().getString("data.mysql.password");
        table = Main.getInstance().getConfig().getString("data.mysql.table");

        try {
            // A new connection is opened only when there is none or it is closed. Calling connect
            // again on a live connection only rereads the config fields.
            if (getConnection() == null || getConnection().isClosed()) {
                synchronized (this) {
                    // Loads the MySQL driver class by name. If the driver is not on the classpath,
                    // control goes to the ClassNotFoundException branch.
                    Class.forName("com.mysql.jdbc.Driver");
                    setConnection(DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, username, password));
                    Logger.info("Connected to MySQL database", Logger.LoggerType.INFO);

                    Statement statement = getConnection().createStatement();

                    // The table name is joined into the SQL text, so it must be a valid
                    // identifier. All three columns are varchar(100) and no keys are declared.
                    statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " (uuid varchar(100), name varchar(100), secretkey varchar(100))");
                    statement.close();
                }
            }
        } catch (SQLException e) {
            Logger.info("Error while connecting to database.", Logger.LoggerType.ERROR);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Logger.info("Error while connecting to database.", Logger.LoggerType.ERROR);
            e.printStackTrace();
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getTable() {
        return table;
    }
}
