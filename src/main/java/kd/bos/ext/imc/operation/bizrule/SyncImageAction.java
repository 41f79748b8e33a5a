/*
 * Runs after the operation's transaction and, only when the operation result is not successful,
 * walks the operation's data entities; no other work is done on them here.
 */
package kd.bos.ext.imc.operation.bizrule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.args.AfterOperationArgs;

/**
 * 同步影像
 */
public class SyncImageAction extends AbstractOpBizRuleAction {
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        if (!getOperationResult().isSuccess()) {
            DynamicObject[] dataEntities = e.getDataEntities();
            for (DynamicObject object : dataEntities) {
            }
        }
    }

}
