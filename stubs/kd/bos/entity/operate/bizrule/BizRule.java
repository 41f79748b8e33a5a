package kd.bos.entity.operate.bizrule;

/**
 * Stand-in for the host's API: an operation's business rule and its parameter (JSON).
 */
public class BizRule {
    private String parameter;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
