/*
 * Holds one trip's details as received from the server and as kept on the device. Gson fills the
 * @Expose fields from the JSON keys named by @SerializedName, and Sugar ORM stores the object as a
 * table row through the inherited SugarRecord methods. Each field therefore serves two mappings at
 * once: the JSON key is fixed by its annotation, and the column name is taken from the Java field
 * name. The two AddressDetails fields travel in JSON but are marked @Ignore, so only the two plain
 * location strings, not the address objects, survive a save and reload. The class has no logic of
 * its own; every method is a plain getter or setter.
 */
package com.lannovel.tms.model.outputdao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.lannovel.tms.model.constants.MobileOSType;

import java.io.Serializable;

/**
 * Extending SugarRecord gives each instance its own row and the inherited save, find and delete
 * operations. Implementing Serializable means Java serialization writes both AddressDetails fields
 * too, and it throws NotSerializableException if a non-null AddressDetails is not itself
 * Serializable.
 */
public class TripDetails extends SugarRecord implements Serializable
{
    private int isTripCompleted = 0;

    @SerializedName("clientRefId")
    @Expose
    private Long clientRefId;

    @SerializedName("paymentType")
    @Expose
    private Integer paymentType;

    @SerializedName("categoryName")
    @Expose
    private String categoryName;

    @SerializedName("subCategoryName")
    @Expose
    private String subCategoryName;

    @SerializedName("adSubCategory")
    @Expose
    private String adSubCategory;

    @SerializedName("paymentRefNo")
    @Expose
    private Long paymentRefNo;

    /**
     * The payment date is kept as the raw JSON string; nothing in this class parses it or checks
     * its format.
     */
    @SerializedName("paymentDate")
    @Expose
    private String paymentDate;

    /**
     * A whole-number amount in a boxed Long, so a fractional part cannot be held, and the value is
     * null rather than zero when the JSON omits the key.
     */
    @SerializedName("paidAmount")
    @Expose
    private Long paidAmount;

    @SerializedName("balanceAmount")
    @Expose
    private Long balanceAmount;

    @SerializedName("dispatchId")
    @Expose
    private Long dispatchId;

    @SerializedName("tripId")
    @Expose
    private Long tripId;

    /**
     * Unlike most numeric fields here, this is a primitive int. A missing key or an explicit JSON
     * null leaves it at 0, so getTripStatus cannot tell an absent status from a real 0.
     */
    @SerializedName("tripStatus")
    @Expose
    private int tripStatus;

    @SerializedName("tripType")
    @Expose
    private Integer tripType;

    @SerializedName("orderStatus")
    @Expose
    private Integer orderStatus;

    @SerializedName("subStatus")
    @Expose
    private Integer subStatus;

    @SerializedName("materialDirection")
    @Expose
    private String materialDirection;

    @SerializedName("materialStatus")
    @Expose
    private String materialStatus;

    @SerializedName("pickupLocation")
    @Expose
    @Ignore
    private AddressDetails pickupLocation;

    @SerializedName("dropLocation")
    @Expose
    @Ignore
    private AddressDetails dropLocation;

    @SerializedName("orderType")
    @Expose
    private Integer orderType;

    /**
     * Boxed Boolean that is null when the key is absent, so unboxing it directly in a condition
     * throws NullPointerException.
     */
    @SerializedName("isRTO")
    @Expose
    private Boolean isRTO;

    @SerializedName("shipmentType")
    @Expose
    private Integer shipmentType;

    @SerializedName("isWarehouse")
    @Expose
    private Boolean isWarehouse;

    @SerializedName("productTitle")
    @Expose
    private String productTitle;


    @SerializedName("productDescription")
    @Expose
    private String productDescription;

    /**
     * Starts as the enum constant's name via MobileOSType.ANDROID.name(). Gson builds the object
     * through the implicit no-arg constructor, so this start value stays when the JSON omits the
     * key, but an explicit JSON null replaces it with null.
     */
    @SerializedName("attributeName")
    @Expose
    private String attributeName = MobileOSType.ANDROID.name();


    @SerializedName("productImage")
    @Expose
    private String productImage;

    @SerializedName("weightCategory")
    @Expose
    private Integer weightCategory;


    @SerializedName("dispatchType")
    @Expose
    private Integer dispatchType;

    @SerializedName("cityName")
    @Expose
    private String cityName;

    @SerializedName("userId")
    @Expose
    private Long userId;

    @SerializedName("destinationCityName")
    @Expose
    private String destinationCityName;

    @SerializedName("originCityName")
    @Expose
    private String originCityName;

    /**
     * Start time, end time and trip date are all kept as raw strings, and nothing here checks that
     * the start comes before the end.
     */
    @SerializedName("tripStartTime")
    @Expose
    private String tripStartTime;

    @SerializedName("tripEndTime")
    @Expose
    private String tripEndTime;

    @SerializedName("tripDate")
    @Expose
    private String tripDate;

    @SerializedName("sequenceId")
    @Expose
    private Integer sequenceId;

    /**
     * The Java name differs from the wire key: JSON externalOrderId lands in orderId, while Sugar
     * names the column after orderId.
     */
    @SerializedName("externalOrderId")
    @Expose
    private String orderId;

    private String pickupLocationString;
    private String dropLocationString;

    @SerializedName("buyerMobile")
    @Expose
    private String buyerMobile;
    @SerializedName("buyerEmail")
    @Expose
    private String buyerEmail;
    @SerializedName("sellerEmail")
    @Expose
    private String sellerEmail;
    @SerializedName("sellerMobile")
    @Expose
    private String sellerMobile;
    @SerializedName("driverMobile")
    @Expose
    private String driverMobile;
    @SerializedName("driverEmail")
    @Expose
    private String driverEmail;
    @SerializedName("transporterName")
    @Expose
    private String transporterName;

    @SerializedName("adId")
    @Expose
    private Long adId;

    public int getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(int tripStatus) {
        this.tripStatus = tripStatus;
    }

    /**
     * Returns 0 until setIsTripCompleted stores another value; nothing in this class limits the
     * value to 0 or 1.
     */
    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public void setIsTripCompleted(int isTripCompleted) {
        this.isTripCompleted = isTripCompleted;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Null on a freshly parsed instance until setPickupLocationString is called, because this
     * field has no JSON mapping.
     */
    public String getPickupLocationString() {
        return pickupLocationString;
    }

    public void setPickupLocationString(String pickupLocationString) {
        this.pickupLocationString = pickupLocationString;
    }

    public String getDropLocationString() {
        return dropLocationString;
    }

    public void setDropLocationString(String dropLocationString) {
        this.dropLocationString = dropLocationString;
    }

    public Long getClientRefId() {
        return clientRefId;
    }

    public void setClientRefId(Long clientRefId) {
        this.clientRefId = clientRefId;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public Integer getTripType() {
        return tripType;
    }

    public void setTripType(Integer tripType) {
        this.tripType = tripType;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Integer getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(Integer subStatus) {
        this.subStatus = subStatus;
    }

    public Integer getShipmentType() {
        return shipmentType;
    }

    public void setShipmentType(Integer shipmentType) {
        this.shipmentType = shipmentType;
    }

    public String getBuyerMobile() {
        return buyerMobile;
    }

    public void setBuyerMobile(String buyerMobile) {
        this.buyerMobile = buyerMobile;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    public String getSellerEmail() {
        return sellerEmail;
    }

    public void setSellerEmail(String sellerEmail) {
        this.sellerEmail = sellerEmail;
    }

    public String getSellerMobile() {
        return sellerMobile;
    }

    public void setSellerMobile(String sellerMobile) {
        this.sellerMobile = sellerMobile;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * May return null when the server left out isWarehouse, so callers must test for null before
     * unboxing.
     */
    public Boolean getIsWarehouse() {
        return isWarehouse;
    }

    public void setIsWarehouse(Boolean isWarehouse) {
        this.isWarehouse = isWarehouse;
    }

    public Long getPaymentRefNo() {
        return paymentRefNo;
    }

    public void setPaymentRefNo(Long paymentRefNo) {
        this.paymentRefNo = paymentRefNo;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    /**
     * Null when the JSON had no paidAmount, so arithmetic with getBalanceAmount needs null checks
     * before unboxing.
     */
    public Long getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(Long paidAmount) {
        this.paidAmount = paidAmount;
    }

    public Long getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(Long balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public String getOriginCityName() {
        return originCityName;
    }

    public void setOriginCityName(String originCityName) {
        this.originCityName = originCityName;
    }

    public String getDestinationCityName() {
        return destinationCityName;
    }

    public void setDestinationCityName(String destinationCityName) {
        this.destinationCityName = destinationCityName;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public Boolean getIsRTO() {
        return isRTO;
    }

    public void setIsRTO(Boolean isRTO) {
        this.isRTO = isRTO;
    }

    public String getMaterialDirection() {
        return materialDirection;
    }

    public void setMaterialDirection(String materialDirection) {
        this.materialDirection = materialDirection;
    }

    public String getMaterialStatus() {
        return materialStatus;
    }

    public void setMaterialStatus(String materialStatus) {
        this.materialStatus = materialStatus;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public Integer getWeightCategory() {
        return weightCategory;
    }

    public void setWeightCategory(Integer weightCategory) {
        this.weightCategory = weightCategory;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getAdSubCategory() {
        return adSubCategory;
    }

    public void setAdSubCategory(String adSubCategory) {
        this.adSubCategory = adSubCategory;
    }

    public Integer getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(Integer dispatchType) {
        this.dispatchType = dispatchType;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }

    public String getDriverEmail() {
        return driverEmail;
    }

    public void setDriverEmail(String driverEmail) {
        this.driverEmail = driverEmail;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTransporterName() {
        return transporterName;
    }

    public void setTransporterName(String transporterName) {
        this.transporterName = transporterName;
    }

    public String getTripStartTime() {
        return tripStartTime;
    }

    public void setTripStartTime(String tripStartTime) {
        this.tripStartTime = tripStartTime;
    }

    public String getTripEndTime() {
        return tripEndTime;
    }

    public void setTripEndTime(String tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }


    /**
     * Null when absent; code that compares or unboxes this sequence number must handle null first.
     */
    public Integer getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(Integer sequenceId) {
        this.sequenceId = sequenceId;
    }

    public AddressDetails getDropLocation() {
        return dropLocation;
    }

    public void setDropLocation(AddressDetails dropLocation) {
        this.dropLocation = dropLocation;
    }

    /**
     * Non-null only on an instance filled from JSON or set in code. After Sugar reloads the row
     * this returns null, and getPickupLocationString is what remains.
     */
    public AddressDetails getPickupLocation() {
        return pickupLocation;
    }

    public void setPickupLocation(AddressDetails pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    /**
     * Compare tripId values with equals, not ==, since == on a Long compares references outside
     * the cached range -128 to 127.
     */
    public Long getTripId() {
        return tripId;
    }

    public void setTripId(Long tripId) {
        this.tripId = tripId;
    }

    public Long getDispatchId() {
        return dispatchId;
    }

    public void setDispatchId(Long dispatchId) {
        this.dispatchId = dispatchId;
    }

    /**
     * Returns "ANDROID" unless the JSON or a setter supplied another value; it returns null only
     * when null was set explicitly.
     */
    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

}
