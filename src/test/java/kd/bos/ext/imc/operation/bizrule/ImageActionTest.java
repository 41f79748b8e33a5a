/*
 * Checks SaveImageAction and SyncImageAction by calling their events as the host does, then
 * reading back the image records, the rule parameter and the maps pushed per image number. Bills
 * come from bill (no key, so unsaved) or saved (with a key), and each carries the test's own user
 * and org. The save helper runs before and then after on one action, because after pushes under
 * the image numbers that before makes. The helper stores are static and keep data between tests,
 * so each test works only with keys freshly drawn from the shared id counter.
 */
package kd.bos.ext.imc.operation.bizrule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.image.ImageServiceHelper;

public class ImageActionTest {
    private static final DynamicObjectType BILL = new DynamicObjectType("test_bill", "billno", "creator", "org", "imagenumber");
    /**
     * The mapping has no braces, so rules are built as "{" + MAPPING + extra keys + "}".
     */
    private static final String MAPPING = "\"bill_no\":\"billno\",\"bill_id\":\"id\",\"bill_user\":\"creator\",\"bill_company\":\"org\",\"bill_image_no\":\"imagenumber\"";

    /**
     * JUnit makes a new instance for each test method, so each test has its own user and org with
     * fresh keys.
     */
    private final DynamicObject user = record(new DynamicObjectType("test_user"));
    private final DynamicObject org = record(new DynamicObjectType("test_org"));

    @Test
    public void prepareAddsTheMappedFieldsAndSkipsAbsentOnes() {
        PreparePropertysEventArgs e = new PreparePropertysEventArgs();
        // This rule has no bill_user or bill_company, and print names a template rather than a
        // field, so only three keys are expected, in mapping order.
        action("{\"bill_no\":\"billno\",\"bill_id\":\"id\",\"bill_image_no\":\"imagenumber\",\"print\":\"tpl\"}").onPreparePropertys(e);
        assertEquals(Arrays.asList("billno", "id", "imagenumber"), e.getFieldKeys());
    }

    @Test
    public void beforeCreatesImageNumbersOnlyForBillsWithoutOne() {
        DynamicObject saved = saved("B1");
        ImageInfo existing = new ImageInfo();
        existing.setBillId(saved.getPkValue().toString());
        existing.setBillNo("B1");
        existing.setBilltype("test_bill");
        // B1 already has an image record, found by its bill type and key, so before should leave
        // it without a new number.
        ImageServiceHelper.createImageInfo(existing);
        DynamicObject unsaved = bill("B2");
        SaveImageAction action = action("{" + MAPPING + "}");
        action.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", new DynamicObject[]{saved, unsaved}));

        // B2 started with getPkValue 0L; before is expected to give it a key so that its new image
        // record can be tied to it.
        assertNotEquals(0L, unsaved.getPkValue());
        String newNo = unsaved.getString("imagenumber");
        assertEquals(newNo, imageOf(unsaved).getImageNo());
        assertNull(saved.get("imagenumber"));
        // param re-reads the rule parameter, where before is expected to list the numbers it
        // created under newImgNo.
        assertEquals(Collections.singletonList(newNo), param(action).getJSONArray("newImgNo"));
    }

    @Test
    public void rollbackDeletesTheNewImageNumbers() {
        DynamicObject unsaved = bill("B1");
        SaveImageAction action = action("{" + MAPPING + "}");
        action.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", new DynamicObject[]{unsaved}));
        action.rollbackOperation(new RollbackOperationArgs());

        assertNull(imageOf(unsaved));
        // Rollback is expected to delete B1's image and drop newImgNo from the parameter.
        assertFalse(param(action).containsKey("newImgNo"));

        // after a save that went through, a later save with no new number rolls back
        DynamicObject first = bill("B2");
        action.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", new DynamicObject[]{first}));
        // The second before finds B2 already numbered, so it lists no new number, and the rollback
        // must leave the image from the first before in place.
        action.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", new DynamicObject[]{first}));
        action.rollbackOperation(new RollbackOperationArgs());
        assertNotNull(imageOf(first));
    }

    @Test
    public void afterPushesEachBillWithCoverAndAttachmentsAndHandsItOn() {
        DynamicObject expenseType = record(new DynamicObjectType("rim_expense_type", "number"));
        expenseType.set("number", "FY1");
        // bill_type holds this record's key, and billType is expected to be its number, FY1.
        BusinessDataServiceHelper.save(expenseType);
        DynamicObject saved = saved("B1");
        AttachmentServiceHelper.upload("test_bill", saved.getPkValue(), "panel", Lists.newArrayList(
                ImmutableMap.of("relativeUrl", "/a.pdf", "url", "http://localhost/a.pdf", "name", "a.pdf", "type", "pdf"),
                ImmutableMap.of("relativeUrl", "", "url", "http://localhost/b.jpg", "name", "b.jpg", "type", "jpg")));
        DynamicObject[] bills = {saved, bill("B2")};
        AfterOperationArgs after = save("{" + MAPPING + ",\"bill_type\":\"" + expenseType.getPkValue()
                + "\",\"print\":\"tpl\",\"attach_panel_key\":\"panel\"}", bills);

        Map<String, Object> pushed = pushed(saved);
        assertEquals("FY1", pushed.get("billType"));
        assertEquals("B1", pushed.get("billNo"));
        assertEquals(saved.getPkValue().toString(), pushed.get("billId"));
        // billUser and billCompany are expected to be the keys of the creator and org records, not
        // the records themselves.
        assertEquals(user.getPkValue(), pushed.get("billUser"));
        assertEquals(org.getPkValue(), pushed.get("billCompany"));
        assertEquals("pdf", pushed.get("coverType"));
        // The cover comes from the tpl print template, so the decoded bytes should start with the
        // PDF header.
        assertTrue(new String(Base64.getDecoder().decode((String) pushed.get("coverBase64"))).startsWith("%PDF"));
        assertEquals(Arrays.asList("/a.pdf", "http://localhost/b.jpg"), ((JSONArray) pushed.get("attachList")).stream()
                .map(v -> ((JSONObject) v).getString("filePath")).collect(Collectors.toList()));
        assertEquals("B2", pushed(bills[1]).get("billNo"));
        // Every bill was pushed, so all are handed on, in order.
        assertArrayEquals(bills, after.getDataEntities());
    }

    @Test
    public void variablesWinOverTheMappingAndMappedValuesAreRead() {
        DynamicObject bill = bill("B1");
        bill.set("creator", null);
        // bill_type is a blank but non-empty string, and the billNo variable should override the
        // mapped billno.
        SaveImageAction action = action("{" + MAPPING + ",\"bill_type\":\" \"}");
        action.getOption().getVariables().put("billNo", "VAR-1");
        action.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", new DynamicObject[]{bill}));
        String imageNo = bill.getString("imagenumber");
        // The number is overwritten between before and after; after is expected to write back the
        // number from before, which pushed then uses to find the push.
        bill.set("imagenumber", "stale");
        action.afterExecuteOperationTransaction(new AfterOperationArgs(new DynamicObject[]{bill}));

        Map<String, Object> pushed = pushed(bill);
        assertEquals("VAR-1", pushed.get("billNo"));
        assertEquals(" ", pushed.get("billType"));
        // With creator null, billUser is expected to default to 0L, and the blank type is pushed
        // as it is.
        assertEquals(0L, pushed.get("billUser"));
        assertEquals(imageNo, bill.get("imagenumber"));
    }

    @Test
    public void coverNeedsATemplateAndAnImageNumberAndMissingValuesGetDefaults() {
        DynamicObject bill = bill("B1");
        // This rule has no print and no attach_panel_key, so the cover fields and attachPanelKey
        // should be empty, syncAws "0" and attachList empty.
        save("{" + MAPPING + "}", bill);
        Map<String, Object> pushed = pushed(bill);
        assertEquals("", pushed.get("coverBase64"));
        assertEquals("", pushed.get("coverType"));
        assertEquals("", pushed.get("coverPath"));
        assertEquals("", pushed.get("attachPanelKey"));
        assertEquals("0", pushed.get("syncAws"));
        assertEquals(new JSONArray(), pushed.get("attachList"));

        // a bill with no image number of its own, pushed under another's: no cover
        DynamicObject other = saved("B2");
        AfterOperationArgs after = new AfterOperationArgs(new DynamicObject[]{other});
        SaveImageAction action = action("{" + MAPPING + ",\"print\":\"tpl\"}");
        // The billImageNo variable routes the push to B1's number and replaces B1's pushed map, so
        // pushed(bill) reads B2's push.
        action.getOption().getVariables().put("billImageNo", bill.getString("imagenumber"));
        action.afterExecuteOperationTransaction(after);
        assertEquals("B2", pushed(bill).get("billNo"));
        assertEquals("", pushed(bill).get("coverType"));
    }

    @Test
    public void aRefusedPushLeavesOnlyThatBillOut() {
        DynamicObject refused = bill("B1");
        DynamicObject accepted = bill("B2");
        SaveImageAction action = action("{" + MAPPING + "}");
        action.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", new DynamicObject[]{refused, accepted}));
        // Deleting B1's image record makes its push fail, so only B2 should remain in the
        // handed-on array.
        ImageServiceHelper.deleteImage(refused.getString("imagenumber"), "test", null);
        AfterOperationArgs after = new AfterOperationArgs(new DynamicObject[]{refused, accepted});
        action.afterExecuteOperationTransaction(after);
        assertArrayEquals(new DynamicObject[]{accepted}, after.getDataEntities());
    }

    @Test
    public void aBlankBillNumberFailsNamingTheOperation() {
        SaveImageAction named = action("{" + MAPPING + "}");
        // With a zh_CN name the message names 保存; an action with no operateMeta is expected to use
        // the operation key save instead.
        named.setOperateMeta(ImmutableMap.of("name", ImmutableMap.of("zh_CN", "保存")));
        assertTrue(beforeError(named).startsWith("执行保存失败"));
        assertTrue(beforeError(action("{" + MAPPING + "}")).startsWith("执行save失败"));
    }

    @Test
    public void syncPassesTheBillsThroughAfterSuccessAndFailure() {
        DynamicObject[] bills = {bill("B1")};
        SyncImageAction action = new SyncImageAction();
        AfterOperationArgs after = new AfterOperationArgs(bills);
        action.afterExecuteOperationTransaction(after);
        assertArrayEquals(bills, after.getDataEntities());
        action.getOperationResult().setSuccess(false);
        action.afterExecuteOperationTransaction(after);
        assertArrayEquals(bills, after.getDataEntities());
    }

    private String beforeError(SaveImageAction action) {
        try {
            // " " is blank once trimmed, so before is expected to throw; reaching fail means no
            // error came.
            action.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", new DynamicObject[]{bill(" ")}));
        } catch (KDBizException e) {
            return e.getMessage();
        }
        fail("no error");
        return null;
    }

    private AfterOperationArgs save(String rule, DynamicObject... bills) {
        SaveImageAction action = action(rule);
        action.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", bills));
        // The args get a copy, so the caller's array stays as passed even if the action writes
        // into the copy.
        AfterOperationArgs after = new AfterOperationArgs(bills.clone());
        action.afterExecuteOperationTransaction(after);
        return after;
    }

    private static SaveImageAction action(String rule) {
        SaveImageAction action = new SaveImageAction();
        action.getBizRule().setParameter(rule);
        return action;
    }

    private static JSONObject param(SaveImageAction action) {
        // It is parsed fresh from the parameter string, so it shows what the action wrote back
        // into the rule.
        return JSONObject.parseObject(action.getBizRule().getParameter());
    }

    private static ImageInfo imageOf(DynamicObject bill) {
        ImageInfo query = new ImageInfo();
        query.setBilltype("test_bill");
        query.setBillId(bill.getPkValue().toString());
        // Looks up by bill type and key; null means the bill has no image record.
        return ImageServiceHelper.getImageInfoInside(query);
    }

    private static Map<String, Object> pushed(DynamicObject bill) {
        // Returns the map recorded for the bill's current imagenumber.
        return DispatchServiceHelper.getSavedImage(bill.getString("imagenumber"));
    }

    private static DynamicObject record(DynamicObjectType type) {
        DynamicObject record = new DynamicObject(type);
        record.set("id", ORM.create().genLongId(type));
        return record;
    }

    private DynamicObject saved(String billNo) {
        DynamicObject bill = bill(billNo);
        // A key makes the bill count as saved, while bill leaves getPkValue at 0L.
        bill.set("id", ORM.create().genLongId(BILL));
        return bill;
    }

    private DynamicObject bill(String billNo) {
        DynamicObject bill = new DynamicObject(BILL);
        bill.set("billno", billNo);
        bill.set("creator", user);
        bill.set("org", org);
        return bill;
    }
}
