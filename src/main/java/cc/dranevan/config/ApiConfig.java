package cc.dranevan.config;

public class ApiConfig {
    /**
     * Retrofit requires a base URL to end with a slash, so keep the trailing one.
     * The system property lpty.base_url points it at another server (this machine, for tests and runs).
     */
    public static String BASE_URL =  System.getProperty("lpty.base_url", "https://api.server.example/");
}
