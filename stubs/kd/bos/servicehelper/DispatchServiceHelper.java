package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.servicehelper.image.ImageServiceHelper;

/**
 * Stand-in for the host's API: calls another system's service. The only one here is the image
 * service imc/bds/YXZSService.saveImage, which keeps what is pushed with the image it names.
 */
public class DispatchServiceHelper {
    private static final Map<String, Map<String, Object>> SAVED_IMAGES = new HashMap<>();

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String name = cloudId + "/" + appId + "/" + serviceName + "." + methodName;
        if (!"imc/bds/YXZSService.saveImage".equals(name)) {
            throw new IllegalArgumentException("no such service: " + name);
        }
        Map<String, Object> image = (Map<String, Object>) params[0];
        String imageNo = (String) image.get("billImageNo");
        Map<String, Object> result = new HashMap<>();
        if (ImageServiceHelper.getImageInfo(imageNo) == null) {
            result.put("errcode", "1001");
            result.put("description", "影像编号不存在：" + imageNo);
            return result;
        }
        SAVED_IMAGES.put(imageNo, image);
        result.put("errcode", "0000");
        result.put("description", "成功");
        return result;
    }

    /**
     * What the image service kept for that image number (cover, attachments, bill values), or null.
     */
    public static Map<String, Object> getSavedImage(String imageNo) {
        return SAVED_IMAGES.get(imageNo);
    }
}
