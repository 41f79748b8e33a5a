/*
 * Defines public string constants that name configuration and parameter keys, so other code can
 * share one exact spelling for each key. The class has no state and no methods. The CONFIG_ keys
 * are mostly lowercase, while the PARAM_ keys are PascalCase.
 */
package kd.bos.ext.imc.common.opration;

/**
 * 操作配置参数
 */
public class OpConfigParam {
    /**
     * Bill-level keys. String equality is case-sensitive, so CONFIG_NAME ("name") and PARAM_NAME
     * ("Name") are two separate keys, not aliases.
     */
    public static final String CONFIG_BILLTYPE = "bill_type";
    public static final String CONFIG_BILLNO = "bill_no";
    public static final String CONFIG_BILLID = "bill_id";
    public static final String CONFIG_ENTITYID = "entity_id";
    public static final String CONFIG_ORGID = "org_id";
    /**
     * The key text is plural, "serial_nos", even though the constant name is singular. Lookups
     * should go through this constant rather than a spelling derived from its name.
     */
    public static final String CONFIG_SERIAL = "serial_nos";
    public static final String CONFIG_TAXNO = "taxno";
    public static final String CONFIG_NAME = "name";
    /**
     * CONFIG_CALLBACKPLUGIN and CONFIG_CALLBACK are two separate keys. One value ("callback") is a
     * prefix of the other, so any prefix matching would collide.
     */
    public static final String CONFIG_CALLBACKPLUGIN = "callbackplugin";
    public static final String CONFIG_CALLBACK = "callback";
    public static final String CONFIG_ATTACHPANELKEY = "attachpanelkey";
    public static final String CONFIG_NEEDAUTOTOBILL = "needautotobill";
    /**
     * These are paired keys for the head entry and item entry. They are distinct from the
     * "entrykey" and "itementyfieldkey" keys further down.
     */
    public static final String CONFIG_HEAD_ENTRY_KEY = "head_entry_key";
    public static final String CONFIG_ITEM_ENTRY_KEY = "item_entry_key";
    /**
     * Source and target flags form a pair, keyed "src_flag" and "tar_flag".
     */
    public static final String CONFIG_SRC_FLAG = "src_flag";
    public static final String CONFIG_TAR_FLAG = "tar_flag";
    public static final String CONFIG_TARGET_ENTITY_ID = "target_entity_id";

    /**
     * "invoiceentry" is a single lowercase word with no underscore, unlike most neighbouring keys.
     */
    public static final String CONFIG_INVOICEENTRY = "invoiceentry";

    /**
     * 票面号码 MulInvoiceHead ID
     */
    public static final String CONFIG_ENTRY_ENTRYENTITY = "entryentity";

    /**
     * 票面明细 MulInvoiceItem ID
     */
    public static final String CONFIG_ENTRY_ITEM_ENTRYENTITY = "item_entryentity";

    /**
     * 票面号码fentrykey，MulInvoiceHead Entry Key
     */
    public static final String CONFIG_ENTRY_ENTRYKEY = "entrykey";

    /**
     * 票面entry中的发票表头ID头信息MulInvoiceHead Id
     */
    public static final String CONFIG_ENTRY_MULINVOICEKEY = "mulinvoicekey";

    /**
     * 票面发票ID对应的单据
     */
    public static final String CONFIG_ENTRY_INVOICEKEYS = "invoiceKeys";
    /**
     * 票面明细fentrykey,MulInvoiceItem Entry Key
     */
    public static final String CONFIG_ENTRY_ITEMENTYFIELDKEY = "itementyfieldkey";
    /**
     * 票面项目字段
     */
    public static final String CONFIG_ENTRY_MULINVOICEITEMFIELDKEY = "mulinvoiceitemfieldkey";
    /**
     * 票面发票明细ID对应的单据
     */
    public static final String CONFIG_ENTRY_INVOICEITEMKEYS = "invoiceItemKeys";
    /**
     * 插件dataEntity中的entrykey数据
     */
    public static final String CONFIG_ENTRY_ENTRYKEY_CACHE = "entrykey_cache";
    /**
     * 基测单据结构（DataEntity）
     */
    public static final String PARAM_METACONTEXT = "MetaContext";
    /**
     * 类型
     */
    public static final String PARAM__TYPE_ = "_Type_";
    /**
     * 父ID
     */
    public static final String PARAM_PARENTID = "ParentId";
    /**
     * 主键ID
     */
    public static final String PARAM_ID = "Id";
    /**
     * 字段标识
     */
    public static final String PARAM_KEY = "Key";
    /**
     * 字段名称
     */
    public static final String PARAM_NAME = "Name";

    /**
     * 父ID
     */
    public static final String CONFIG_PID = "pId";

    /**
     * 分录
     */
    public static final String PARAM_ENTRYENTITY = "EntryEntity";

    /**
     * 字段类型
     */
    public final static String PARAM_TEXTFIELD = "TextField";
    /**
     * These continue the field-type names. Each value must match its type name exactly, including
     * case.
     */
    public final static String PARAM_BILLNOFIELD = "BillNoField";
    public final static String PARAM_ORGFIELD = "OrgField";
    public final static String PARAM_BASEDATAFIELD = "BasedataField";
    public final static String PARAM_MULILANGTEXTFIELD = "MuliLangTextField";
    public static final String CONFIG_ENTRY = "entry";
    public static final String CONFIG_FIELD = "field";
    /**
     * "entry_id" differs from CONFIG_ENTITYID ("entity_id") by only a few letters, so take care
     * not to swap them.
     */
    public static final String CONFIG_ENTRY_ID ="entry_id";
}
