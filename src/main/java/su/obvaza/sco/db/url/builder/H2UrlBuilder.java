package su.obvaza.sco.db.url.builder;

import static org.springframework.util.StringUtils.hasText;

public class H2UrlBuilder extends AbstractUrlBuilder {

	@Override
	public String build() {
		// A null or blank file falls back to the db.h2.file default, giving "jdbc:h2:./h2storage".
		if (!hasText(file)) {
			file = "./h2storage";
		}

		return String.format("jdbc:h2:%s", file);
	}
}
