/*
 * Runs the save and sync actions through a scripted host sequence and prints each outcome: the
 * fields to load, a save of a saved and an unsaved bill with attachments, a rollback, a blank bill
 * number, and a sync after success and then after failure. Each save step gets a fresh action from
 * newAction. On any one action, before must run first, because after and rollback work on the
 * image numbers it makes. The helper stores are static, so what one step writes stays visible to
 * the later steps.
 */
package kd.bos.ext.imc.example;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.ext.imc.operation.bizrule.SaveImageAction;
import kd.bos.ext.imc.operation.bizrule.SyncImageAction;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.image.ImageServiceHelper;

/**
 * Plays the host: creates the actions, hands them their rule, option and metadata, and calls their
 * events in the host's order.
 */
public class HostExample {
    /**
     * Every bill of this type also has the key field id, and setting a field the type lacks throws
     * IllegalArgumentException.
     */
    private static final DynamicObjectType BILL = new DynamicObjectType("demo_bill", "billno", "creator", "org", "imagenumber");

    public static void main(String[] args) {
        RequestContext.get().setUserName("demo");
        DynamicObject user = record(new DynamicObjectType("demo_user"));
        DynamicObject org = record(new DynamicObjectType("demo_org"));
        // The expense type is saved so it can be found by its key, which the rule passes as
        // bill_type; the pushed billType is expected to be its number, here FY-TRAVEL.
        DynamicObject expenseType = record(new DynamicObjectType("rim_expense_type", "number"));
        expenseType.set("number", "FY-TRAVEL");
        BusinessDataServiceHelper.save(expenseType);
        // Each bill_* key names the bill field the action reads or writes, print names the cover's
        // print template, and attach_panel_key names the panel whose attachments go with the
        // image.
        String rule = "{\"bill_no\":\"billno\",\"bill_id\":\"id\",\"bill_user\":\"creator\",\"bill_company\":\"org\","
                + "\"bill_image_no\":\"imagenumber\",\"bill_type\":\"" + expenseType.getPkValue() + "\","
                + "\"print\":\"demo_print_tpl\",\"attach_panel_key\":\"attachmentpanel\"}";

        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        newAction(rule).onPreparePropertys(prepare);
        System.out.println("1. fields added: " + prepare.getFieldKeys());

        DynamicObject saved = bill("BX-001", user, org);
        // Only this bill gets a key, so it counts as saved; the unsaved bill keeps getPkValue 0L
        // until the action gives it one.
        saved.set("id", ORM.create().genLongId(BILL));
        // These are uploaded under the same form, key and panel that the rule names, so the action
        // can find them; the first has a relativeUrl and the second only a url.
        AttachmentServiceHelper.upload("demo_bill", saved.getPkValue(), "attachmentpanel", Lists.newArrayList(
                ImmutableMap.of("relativeUrl", "/demo/invoice.pdf", "url", "", "name", "invoice.pdf", "type", "pdf"),
                ImmutableMap.of("relativeUrl", "", "url", "http://localhost/demo/ticket.jpg", "name", "ticket.jpg", "type", "jpg")));
        DynamicObject unsaved = bill("BX-002", user, org);
        SaveImageAction save = newAction(rule);
        save.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", new DynamicObject[]{saved, unsaved}));
        AfterOperationArgs after = new AfterOperationArgs(new DynamicObject[]{saved, unsaved});
        // The same action runs after, since before left the new image numbers on the bills and in
        // its rule parameter.
        save.afterExecuteOperationTransaction(after);
        System.out.println("2. save of two bills:");
        for (DynamicObject bill : new DynamicObject[]{saved, unsaved}) {
            String imageNo = bill.getString("imagenumber");
            Map<String, Object> image = DispatchServiceHelper.getSavedImage(imageNo);
            String cover = (String) image.get("coverBase64");
            System.out.printf("   %s (key %s): image %s; sent billType=%s billUser=%s billCompany=%s cover=%s %d bytes, attachments=%s%n",
                    bill.get("billno"), bill.getPkValue(), imageNo, image.get("billType"), image.get("billUser"), image.get("billCompany"),
                    image.get("coverType"), Base64.getDecoder().decode(cover).length,
                    ((JSONArray) image.get("attachList")).stream().map(v -> ((Map<?, ?>) v).get("fileName")).collect(Collectors.toList()));
        }
        // Bills whose push failed are expected to be dropped from the handed-on array.
        System.out.println("   handed on: " + billNos(after.getDataEntities()));

        DynamicObject failing = bill("BX-003", user, org);
        SaveImageAction rollback = newAction(rule);
        rollback.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", new DynamicObject[]{failing}));
        String newImageNo = failing.getString("imagenumber");
        // Rollback is expected to delete the image that before made, so the lookup by bill type
        // and by the key before gave the bill should find nothing.
        rollback.rollbackOperation(new RollbackOperationArgs());
        ImageInfo query = new ImageInfo();
        query.setBilltype("demo_bill");
        query.setBillId(failing.getPkValue().toString());
        System.out.println("3. transaction failed: new image " + newImageNo + " after rollback: "
                + (ImageServiceHelper.getImageInfoInside(query) == null ? "gone" : "still there"));

        try {
            // A blank bill number is expected to throw KDBizException whose message names the
            // operation from operateMeta, so here it starts with 执行保存失败.
            newAction(rule).beforeExecuteOperationTransaction(new BeforeOperationArgs("save", new DynamicObject[]{bill("", user, org)}));
            System.out.println("4. empty bill number: no error");
        } catch (KDBizException e) {
            System.out.println("4. empty bill number: " + e.getMessage());
        }

        SyncImageAction sync = new SyncImageAction();
        AfterOperationArgs synced = new AfterOperationArgs(new DynamicObject[]{saved, unsaved});
        sync.afterExecuteOperationTransaction(synced);
        System.out.print("5. sync after success: " + billNos(synced.getDataEntities()));
        // The sync action's result starts out successful; setting it to false reruns the same
        // bills as a failed operation, and both runs are expected to hand on every bill.
        sync.getOperationResult().setSuccess(false);
        sync.afterExecuteOperationTransaction(synced);
        System.out.println("; after failure: " + billNos(synced.getDataEntities()));
    }

    private static SaveImageAction newAction(String rule) {
        SaveImageAction action = new SaveImageAction();
        action.getBizRule().setParameter(rule);
        action.setOperateMeta(ImmutableMap.of("name", ImmutableMap.of("zh_CN", "保存", "en_US", "Save")));
        return action;
    }

    private static DynamicObject record(DynamicObjectType type) {
        DynamicObject record = new DynamicObject(type);
        record.set("id", ORM.create().genLongId(type));
        return record;
    }

    private static DynamicObject bill(String billNo, DynamicObject user, DynamicObject org) {
        DynamicObject bill = new DynamicObject(BILL);
        bill.set("billno", billNo);
        bill.set("creator", user);
        bill.set("org", org);
        return bill;
    }

    private static String billNos(DynamicObject[] bills) {
        return Arrays.stream(bills).map(v -> v.getString("billno")).collect(Collectors.toList()).toString();
    }
}
