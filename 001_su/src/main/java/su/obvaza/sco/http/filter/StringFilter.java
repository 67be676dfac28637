package su.obvaza.sco.http.filter;

import com.google.common.collect.Lists;

import java.util.Collection;

public class StringFilter {
    private Collection<String> values;
    private boolean exclude;
    private boolean useRegex;
    private final String objectType = "STRING";

    public StringFilter addValuesItem(String valuesItem) {
        if (values == null) {
            values = Lists.newArrayList();
        }
        values.add(valuesItem);
        return this;
    }

    public StringFilter values(Collection<String> values) {
        this.values = values;
        return this;
    }
}
