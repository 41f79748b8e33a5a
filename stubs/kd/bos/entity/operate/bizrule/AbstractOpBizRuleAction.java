package kd.bos.entity.operate.bizrule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;

/**
 * Stand-in for the host's API: an operation's business-rule action. The host hands it its rule,
 * option, result and metadata, and calls its events in order.
 */
public abstract class AbstractOpBizRuleAction {
    protected Map<String, Object> operateMeta = new HashMap<>();
    private final BizRule bizRule = new BizRule();
    private final OperateOption option = new OperateOption();
    private final OperationResult operationResult = new OperationResult();

    public BizRule getBizRule() {
        return bizRule;
    }

    public OperateOption getOption() {
        return option;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void setOperateMeta(Map<String, Object> operateMeta) {
        this.operateMeta = operateMeta;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    public void rollbackOperation(RollbackOperationArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
