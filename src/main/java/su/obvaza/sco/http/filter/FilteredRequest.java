package su.obvaza.sco.http.filter;

import java.util.HashMap;
import java.util.Map;

public class FilteredRequest {
    private final Map<String, Object> filter = new HashMap<>();

    /**
     * Adding the same name again replaces the earlier filter value.
     */
    public void addFilter(String filterName, Object filterValue) {
        filter.put(filterName, filterValue);
    }

}
