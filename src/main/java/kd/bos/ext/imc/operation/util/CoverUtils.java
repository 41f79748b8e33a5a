package kd.bos.ext.imc.operation.util;

import java.util.Collections;

import kd.bos.servicehelper.print.PrintServiceHelper;

/**
 * 影像封面
 */
public class CoverUtils {
    /**
     * Prints one bill (formId + pkValue) through the print template into one PDF and returns its bytes.
     */
    public static byte[] createSinglePdf(String pageId, String templateFormId, String formId, Object pkValue) {
        return PrintServiceHelper.createPdf(pageId, templateFormId, formId, Collections.singletonList(pkValue));
    }
}
