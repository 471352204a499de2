package cc.dranevan.config;

public class ApiConfig {
    /**
     * Retrofit requires a base URL to end with a slash, so keep the trailing one.
     */
    public static final String BASE_URL =  "https://api.server.example/";
}
