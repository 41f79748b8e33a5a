package kd.bos.servicehelper.image;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.image.pojo.ImageInfo;

/**
 * Stand-in for the host's API: the image system's records, kept in memory by image number.
 */
public class ImageServiceHelper {
    private static final Map<String, ImageInfo> IMAGES = new LinkedHashMap<>();
    private static final AtomicLong LAST_NO = new AtomicLong();

    /**
     * Gives the bill a new unique image number and keeps it; a blank bill number is refused.
     */
    public static String createImageInfo(ImageInfo imageInfo) {
        if (StringUtils.isBlank(imageInfo.getBillNo())) {
            throw new IllegalArgumentException("单据编号为空，无法创建影像编号");
        }
        imageInfo.setImageNo(String.format("YX%08d", LAST_NO.incrementAndGet()));
        IMAGES.put(imageInfo.getImageNo(), imageInfo);
        return imageInfo.getImageNo();
    }

    /**
     * The kept image of the bill (billtype + billId), or null.
     */
    public static ImageInfo getImageInfoInside(ImageInfo imageInfo) {
        return IMAGES.values().stream()
                .filter(v -> Objects.equals(v.getBilltype(), imageInfo.getBilltype()) && Objects.equals(v.getBillId(), imageInfo.getBillId()))
                .findFirst().orElse(null);
    }

    /**
     * The kept image of that number, or null.
     */
    public static ImageInfo getImageInfo(String imageNo) {
        return IMAGES.get(imageNo);
    }

    public static void deleteImage(String imageNo, String userName, String reason) {
        IMAGES.remove(imageNo);
    }
}
