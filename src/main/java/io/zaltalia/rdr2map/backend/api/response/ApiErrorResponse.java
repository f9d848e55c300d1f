package io.zaltalia.rdr2map.backend.api.response;

import java.util.List;
import java.util.Map;

/**
 * Body of a 400 answer: the messages for each rejected form field, e.g. {"errors": {"email": ["..."]}}.
 */
public final class ApiErrorResponse {
    /**
     * Keyed by field name; each field may carry several messages.
     */
    public Map<String, List<String>> errors;
}
