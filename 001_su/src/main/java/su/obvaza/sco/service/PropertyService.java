package su.obvaza.sco.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PropertyService {

    @Value("${ui.confirm.storno.check:true}")
    private Boolean confirmStornoCheck;

    @Value("${ui.confirm.storno.position:true}")
    private Boolean confirmStornoPosition;

    @Value("${ui.confirm.accept.error:true}")
    private Boolean confirmAcceptError;

    @Value("${ui.confirm.accept.age:true}")
    private Boolean confirmAcceptAge;

    @Value("${ui.confirm.accept.weight:true}")
    private Boolean confirmAcceptWeight;

    public Boolean getConfirmStornoCheck() {
        return confirmStornoCheck;
    }

    public Boolean getConfirmStornoPosition() {
        return confirmStornoPosition;
    }

    public Boolean getConfirmAcceptError() {
        return confirmAcceptError;
    }

    public Boolean getConfirmAcceptAge() {
        return confirmAcceptAge;
    }

    public Boolean getConfirmAcceptWeight() {
        return confirmAcceptWeight;
    }
}
