/*
 * Assigns each bill an image number and, after the operation's transaction, pushes the bill's
 * details, an optional PDF cover and its attachments to the remote image service. The bizrule
 * parameter is a JSON object whose snake_case keys name fields on the form, and each phase
 * re-parses it from the rule. beforeExecuteOperationTransaction writes its newly created numbers
 * into that parameter, and rollbackOperation reads them back to delete them.
 * afterExecuteOperationTransaction builds a per-bill config map through initConfigParam, then
 * sends it through saveInvoiceAndBill. Bills whose push fails are removed from the entities the
 * operation continues with.
 */
package kd.bos.ext.imc.operation.bizrule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.imc.operation.exception.ImcRimInvoiceBizException;
import kd.bos.ext.imc.operation.util.CoverUtils;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.image.ImageServiceHelper;

/**
 * 同步影像
 */
public class SaveImageAction extends AbstractOpBizRuleAction {

    private static Log logger = LogFactory.getLog(SaveImageAction.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 表单中选取影像信息
        JSONObject config = JSONObject.parseObject(this.getBizRule().getParameter());
        // Each of these keys holds a field key of the form; only the field keys that are
        // configured are added, so those fields are loaded for the later phases.
        List<String> paramKey = Lists.newArrayList("bill_no", "bill_id", "bill_user", "bill_company", "bill_image_no");
        e.getFieldKeys().addAll(paramKey.stream().map(v -> config.getString(v))
                .filter(v -> v != null)
                .collect(Collectors.toList()));
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        List<String> imgNoList = Lists.newArrayList();
        DynamicObject[] dataEntities = e.getDataEntities();
        JSONObject param = JSONObject.parseObject(this.getBizRule().getParameter());
        for (DynamicObject dataEntity : dataEntities) {
            // The primary key must be a Long. A new bill still has key 0, so an id is generated
            // and set first; the image lookup and creation below need a real bill id.
            long billid = (long) dataEntity.getPkValue();
            if (billid == 0) {
                billid = ORM.create().genLongId(dataEntity.getDataEntityType());
                dataEntity.set("id", billid);
            }
            // A blank result means no image record exists yet for this entity name and id, and
            // only those bills get a new number.
            String imageNumber = getImageNumber(dataEntity.getDynamicObjectType().getName(), (Long) dataEntity.getPkValue());
            if (StringUtils.isBlank(imageNumber)) {
                // On a failing creation, createImageNumber throws a KDBizException, which aborts
                // the whole operation before any number is stored in the parameter.
                imageNumber = createImageNumber(e.getOperationKey(), dataEntity, param);
                imgNoList.add(imageNumber);
            }
        }
        // The new numbers are stored in the rule parameter under newImgNo, which is how
        // rollbackOperation finds them. An empty list is stored too, so that no earlier run's
        // numbers remain to be deleted.
        param.put("newImgNo", imgNoList);
        this.getBizRule().setParameter(param.toJSONString());
    }


    @Override
    public void rollbackOperation(RollbackOperationArgs e) {
        JSONObject param = JSONObject.parseObject(this.getBizRule().getParameter());
        // With no newImgNo entry nothing is deleted; each number is deleted in its own transaction
        // by delImgNo.
        JSONArray imgNoList = param.getJSONArray("newImgNo");
        if (imgNoList != null) {
            for (int i = 0; i < imgNoList.size(); i++) {
                String imgNo = imgNoList.getString(i);
                delImgNo(imgNo);
            }
            // Removing the entry after deleting keeps a later rollback from deleting the same
            // numbers again.
            param.remove("newImgNo");
            this.getBizRule().setParameter(param.toJSONString());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs evt) {
        JSONObject param = JSONObject.parseObject(this.getBizRule().getParameter());
        // Maps each camelCase key to the parameter's own key, e.g. "bill_image_no" to
        // "billImageNo", so initConfigParam can find a config value from its camelCase name; two
        // keys that give the same camelCase form make Collectors.toMap throw
        // IllegalStateException.
        Map<String, String> paraMapKey = param.keySet().stream().collect(Collectors.toMap(v -> this.toCamelCase(v), v -> v));
        DynamicObject[] dataEntities = evt.getDataEntities();
        List<DynamicObject> successList = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            // Each bill is pushed on its own; an exception is only logged and that bill is left
            // out of successList instead of failing the others.
            try {
                excuteService(param, dataEntity, paraMapKey);
                successList.add(dataEntity);
            } catch (Exception e) {
                logger.info("【发票云服务】保存服务，错误日志：{}", e);
            }
        }
        // The operation continues with the successfully pushed bills only.
        evt.setDataEntities(successList.toArray(new DynamicObject[successList.size()]));
    }

    private void excuteService(JSONObject param, DynamicObject dataEntity, Map<String, String> paraMapKey) throws ImcRimInvoiceBizException, Exception {
        // 初始化发票配置信息
        Map<String, Object> configMap = initConfigParam(param, dataEntity, paraMapKey, true);
        logger.info("【发票云服务】保存影像服务，转换后的参数：{}", configMap);
        saveInvoiceAndBill(configMap);
    }

    private void saveInvoiceAndBill(Map<String, Object> configMap) throws ImcRimInvoiceBizException, Exception {
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(11);
        paramMap.put("billType", configMap.getOrDefault("billType", ""));
        paramMap.put("billNo", configMap.getOrDefault("billNo", ""));
        paramMap.put("billId", configMap.getOrDefault("billId", ""));
        paramMap.put("billUser", configMap.getOrDefault("billUser", ""));
        paramMap.put("billCompany", configMap.getOrDefault("billCompany", ""));
        paramMap.put("billImageNo", configMap.getOrDefault("billImageNo", ""));
        // The source is fixed as "service_sync" for every push; missing text values are sent as
        // "", and syncAws defaults to "0".
        paramMap.put("resource", "service_sync");
        paramMap.put("coverBase64", configMap.getOrDefault("coverBase64", ""));
        paramMap.put("coverPath", configMap.getOrDefault("coverPath", ""));
        paramMap.put("coverType", configMap.getOrDefault("coverType", ""));
        paramMap.put("attachList", configMap.get("attachList"));
        paramMap.put("attachPanelKey", configMap.getOrDefault("attachPanelKey", ""));
        paramMap.put("print", configMap.getOrDefault("print", ""));
        paramMap.put("formId", configMap.getOrDefault("formId", ""));
        paramMap.put("syncAws", configMap.getOrDefault("syncAws", "0"));
        // The remote service gets an empty JSON array instead of null when no attachments were
        // collected.
        if (configMap.get("attachList") == null) {
            paramMap.put("attachList", new JSONArray());
        }
        logger.info("【发票云服务】保存服务，推送影像，请求参数：{}", JSON.toJSONString(paramMap));
        Map<String, Object> rawResult = (Map<String, Object>) DispatchServiceHelper
                .invokeBizService("imc", "bds",
                        "YXZSService", "saveImage", new Object[]{paramMap});
        logger.info("【发票云服务】保存服务，推送影像， 返回结果：{}", JSON.toJSONString(rawResult));
        // The service reports success only with errcode "0000"; any other code, or none, becomes
        // an ImcRimInvoiceBizException carrying the returned description.
        if (!StringUtils.equals((String) rawResult.get("errcode"), "0000")) {
            throw new ImcRimInvoiceBizException("推送影像失败，" + rawResult.get("description") + "，请联系管理员");
        }
    }

    /**
     * Builds the camelCase config map for one bill. A key given in the operation option variables
     * wins as is. Any other key is read from the rule parameter and resolved against the bill by
     * the branches below. After that, the cover and attachment steps may add more entries.
     */
    private Map<String, Object> initConfigParam(JSONObject param, DynamicObject dataEntity, Map<String, String> paraMapKey, boolean createPdf) {
        Map<String, Object> configParam = Maps.newHashMapWithExpectedSize(8);
        // 获取外部传参
        Map<String, String> opVariables = this.getOption().getVariables();
        logger.info("【发票云服务】保存服务，传入参数：{}", opVariables);
        logger.info("【发票云服务】保存服务，配置参数：{}", param.toJSONString());
        List<String> noneParam = Lists.newArrayListWithExpectedSize(getCustomConfigParam().size());
        // 外部传参优先
        for (String key : getCustomConfigParam()) {
            String value = opVariables.get(key);
            if (value != null) {
                configParam.put(key, value);
            } else {
                noneParam.add(key);
            }
        }
        // 读取没有外部传参的字段
        for (String noneKey : noneParam) {
            String configValue = param.getString(paraMapKey.get(noneKey));
            if (StringUtils.equals(noneKey, "billId")) {
                // The value "id" selects the bill's primary key as a string; any other value must
                // be a property of the bill's type, else billId is left unset.
                if (StringUtils.equals(configValue, "id")) {
                    configParam.put(noneKey, dataEntity.getPkValue().toString());
                } else if (dataEntity.getDynamicObjectType().getProperty(configValue) != null) {
                    configParam.put(noneKey, dataEntity.get(configValue));
                }
            } else if (StringUtils.equals(noneKey, "billImageNo")) {
                // The current image number is fetched again and also written into the bill's
                // configured image field, so the bill and the pushed data carry the same number.
                if (dataEntity.getDynamicObjectType().getProperty(configValue) != null) {
                    String imageNumber = getImageNumber(dataEntity.getDynamicObjectType().getName(), (Long) dataEntity.getPkValue());
                    dataEntity.set(configValue, imageNumber);
                    configParam.put(noneKey, imageNumber);
                }
            } else if (StringUtils.equals(noneKey, "billNo")) {
                if (dataEntity.getDynamicObjectType().getProperty(configValue) != null) {
                    configParam.put(noneKey, dataEntity.get(configValue));
                }
            } else if (StringUtils.equals(noneKey, "billType")) {
                if (StringUtils.isNotBlank(configValue)) {
                    // The configured value is used as the primary key of a rim_expense_type
                    // record, and that record's number is what gets sent.
                    DynamicObject billTypeDobj = BusinessDataServiceHelper.loadSingle(configValue, "rim_expense_type", "number");
                    configValue = billTypeDobj.getString("number");
                }
                configParam.put(noneKey, configValue);
            } else if (StringUtils.equals(noneKey, "billUser") || StringUtils.equals(noneKey, "billCompany")) {
                if (dataEntity.getDynamicObjectType().getProperty(configValue) != null) {
                    // These are reference fields; their primary key is sent as a long, or 0 when
                    // it can't be parsed.
                    configParam.put(noneKey, getDynamicObjectLongValue(dataEntity.getDynamicObject(configValue)));
                }
            } else {
                // Any remaining key, e.g. coverPath, is copied as text when the parameter has it.
                if (configValue != null) {
                    configParam.put(noneKey, configValue);
                }
            }
        }
        // 重新生成pdf
        if (StringUtils.isNotBlank(param.getString("print"))) {
            createPdf(param, dataEntity, configParam);
        }

        //附件
        if (StringUtils.isNotBlank(configParam.get("attachPanelKey"))) {
            getAttachment(param, dataEntity, configParam);
        }

        return configParam;
    }

    private void getAttachment(JSONObject param, DynamicObject dataEntity, Map<String, Object> configParam) {
        JSONArray attachArr = new JSONArray();
        String attachPanelKey = (String) configParam.get("attachPanelKey");
        String formId = dataEntity.getDynamicObjectType().getName();
        List<Map<String, Object>> attachList = AttachmentServiceHelper.getAttachments(formId, dataEntity.getPkValue(),
                attachPanelKey);
        for (Map<String, Object> attach : attachList) {
            JSONObject attachInfo = new JSONObject();
            String url = (String) attach.get("relativeUrl");
            // The relative URL is preferred; the full url is the fallback when it is blank.
            if (StringUtils.isBlank(url)) {
                url = (String) attach.get("url");
            }
            attachInfo.put("filePath", url);
            attachInfo.put("fileName", attach.get("name"));
            attachInfo.put("fileExt", attach.get("type"));
            attachArr.add(attachInfo);
        }
        configParam.put("attachPanelKey", attachPanelKey);
        configParam.put("attachList", attachArr);
        configParam.put("formId", formId);
    }

    private void createPdf(JSONObject param, DynamicObject dataEntity, Map<String, Object> configParam) {
        if (!needCreatePdf(param)) {
            logger.info("【发票云服务】保存服务，无需生成封面");
            return;
        }
        String templateFormId = param.getString("print");
        if (StringUtils.isNotBlank(templateFormId)) {
            String formId = dataEntity.getDynamicObjectType().getName();
            String imageNumber = getImageNumber(formId, (Long) dataEntity.getPkValue());
            if (StringUtils.isNotBlank(imageNumber)) {
                // A cover is rendered only for a bill that already has an image number. The PDF
                // bytes are sent Base64-encoded with coverType "pdf". A null or empty result is
                // only logged and adds no cover fields.
                byte[] imagePdf = CoverUtils.createSinglePdf("", templateFormId, formId, dataEntity.getPkValue());
                if (imagePdf != null && imagePdf.length > 0) {
                    String base64Str = new String(Base64.getEncoder().encode(imagePdf));
                    configParam.put("coverBase64", base64Str);
                    configParam.put("coverType", "pdf");
                    configParam.put("print", templateFormId);
                } else {
                    logger.info("【发票云服务】保存服务，未获取到pdf文件流");
                }
            } else {
                logger.info("【发票云服务】保存服务，未获取到影像编号");
            }
        }
    }

    /**
     * 验证是否需要生成pdf
     */
    private boolean needCreatePdf(JSONObject param) {
        return StringUtils.isNotBlank(param.getString("print"));
    }

    /**
     * Returns "" rather than null when the image service has no record, so callers test with
     * isBlank.
     */
    private String getImageNumber(String entityName, Long billId) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setBillId(String.valueOf(billId));
        imageInfo.setBilltype(entityName);
        logger.info("getImageNumber param: " + entityName + ", " + billId);
        ImageInfo result = ImageServiceHelper.getImageInfoInside(imageInfo);
        if (result != null) {
            logger.info("【发票云服务】保存服务，影像编码: {}", result.getImageNo());
            return result.getImageNo();
        } else {
            logger.info("【发票云服务】保存服务，影像编码未查询到");
            return "";
        }
    }

    /**
     * Creates the image record from the bill's id, number, creator, type and organisation, and,
     * when the configured image field exists on the bill, stores the new number there. A failing
     * creation is passed to showKDBizException, which throws.
     */
    private String createImageNumber(String opKey, DynamicObject dataEntity, JSONObject param) {
        String imageNum = "";
        try {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setBillId(dataEntity.getPkValue().toString());
            imageInfo.setBillNo(dataEntity.getString(param.getString("bill_no")));
            // Creator and organisation come from reference fields as a long turned to text, so a
            // missing reference gives "0".
            imageInfo.setCreator("" + getDynamicObjectLongValue(dataEntity.getDynamicObject(param.getString("bill_user"))));
            imageInfo.setBilltype(dataEntity.getDynamicObjectType().getName());
            imageInfo.setOrgId(""+ getDynamicObjectLongValue(dataEntity.getDynamicObject(param.getString("bill_company"))));
            imageNum = ImageServiceHelper.createImageInfo(imageInfo);
            logger.info("【发票云服务】保存服务，推送发票影像数据前创建影像编码成功：{}", imageNum);
        } catch (Exception e) {
            showKDBizException(opKey, e);
            logger.info("【发票云服务】保存服务，推送发票影像数据前创建影像编码失败,异常类型：{}", e);
        }
        if (StringUtils.isNotBlank(param.getString("bill_image_no")) && dataEntity.getDynamicObjectType().getProperty(param.getString("bill_image_no")) != null) {
            dataEntity.set(param.getString("bill_image_no"), imageNum);
        }
        return imageNum;
    }

    /**
     * Reads a reference's primary key, or parses the value itself, as a long; any failure,
     * including a null value or text like "abc", yields 0, while "123" yields 123.
     */
    private long getDynamicObjectLongValue(Object value) {
        try {
            if (value instanceof DynamicObject) {
                return Long.parseLong(((DynamicObject) value).getPkValue().toString());
            } else {
                return Long.parseLong(value.toString());
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The fourteen camelCase keys that initConfigParam looks for in the option variables first and
     * then in the rule parameter.
     */
    private List<String> getCustomConfigParam() {
        return Lists.newArrayList("billType", "billNo", "billId", "billUser", "billCompany"
                , "billImageNo", "coverBase64", "coverPath", "coverType",
                "attachPanelKey", "attachList", "needCover", "needAttach", "syncAws");
    }

    /**
     * Always throws: it logs the cause and wraps it in a KDBizException whose message names the
     * operation and the cause's message.
     */
    private void showKDBizException(String opKey, Exception e) {
        logger.error("【发票云服务】保存服务，错误日志：", e);
        String errorInfoFormat = ResManager.loadKDString("执行%s失败，原因：%s", "SaveInvoiceAction_2", "bos-ext-imc");
        String errorInfo = String.format(errorInfoFormat, getServiceName(opKey), e.getMessage());
        throw new KDBizException(e, new ErrorCode("SaveInvoiceAction,afterExecuteOperationTransaction", errorInfo), new Object[0]);
    }

    private String getServiceName(String opKey) {
        String serviceName = opKey;
        // The operation's localized display name is used when its metadata holds a name map;
        // otherwise the operation key itself is shown.
        if (operateMeta.get("name") != null && operateMeta.get("name") instanceof Map) {
            serviceName = LocaleString.fromMap((Map<String, String>) operateMeta.get("name")).getLocaleValue();
        }
        return serviceName;
    }

    /**
     * Splits on underscores and capitalises the first letter of every later segment, e.g.
     * "bill_company" gives "billCompany"; an empty inner segment, as from "a__b", makes substring
     * throw.
     */
    private String toCamelCase(String key) {
        String[] strArr = key.split("_");
        StringBuilder sb = new StringBuilder();
        sb.append(strArr[0]);
        for (int i = 1; i < strArr.length; i++) {
            String start = strArr[i].substring(0, 1);
            String end = strArr[i].substring(1);
            start = start.toUpperCase();
            strArr[i] = start + end;
            sb.append(strArr[i]);
        }
        return sb.toString();
    }

    private void delImgNo(String imageNo) {
        // Runs the delete in a new transaction of its own, apart from the one being rolled back;
        // on any error it marks that transaction for rollback and rethrows, which stops the loop
        // in rollbackOperation.
        try (TXHandle h = TX.requiresNew()) {
            try {
                String userName = RequestContext.get().getUserName();
                ImageServiceHelper.deleteImage(imageNo, userName, null);
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
    }
}
