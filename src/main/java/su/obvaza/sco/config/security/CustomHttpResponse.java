package su.obvaza.sco.config.security;

import com.google.gson.Gson;

/**
 * The JSON carries the record's code and message.
 */
public record CustomHttpResponse(String code, String message) {

    public String asJsonString() {
        return new Gson().toJson(this);
    }
}
