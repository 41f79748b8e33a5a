package kd.bos.image.pojo;

/**
 * Stand-in for the host's API: an image (scanned-document) record of a bill.
 */
public class ImageInfo {
    private String billId;
    private String billNo;
    private String billtype;
    private String creator;
    private String orgId;
    private String imageNo;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBilltype() {
        return billtype;
    }

    public void setBilltype(String billtype) {
        this.billtype = billtype;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getImageNo() {
        return imageNo;
    }

    public void setImageNo(String imageNo) {
        this.imageNo = imageNo;
    }
}
