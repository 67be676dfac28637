/*
 * Stand-in for the Vaadin Component Factory add-on org.vaadin.addons.componentfactory:vcf-spinner,
 * which is not available from any reachable registry. Only the element <vcf-spinner>; the theme's
 * spinner.css draws it as a spinning indicator.
 */
package org.vaadin.addons.componentfactory.spinner;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Tag;

@Tag("vcf-spinner")
public class Spinner extends Component {

    public Spinner() {
        getElement().setAttribute("role", "progressbar");
        getElement().setAttribute("aria-label", "Загрузка");
    }
}
