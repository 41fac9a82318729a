package sample.model;

import java.math.BigDecimal;

public class Product {
    private Long productId;
    private String name;
    private BigDecimal unitPrice;
    private byte[] picture;
    private Customer supplier;

    public Long getProductId() { return productId; }
    public void setProductId(Long productId) { this.productId = productId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public BigDecimal getUnitPrice() { return unitPrice; }
    public void setUnitPrice(BigDecimal unitPrice) { this.unitPrice = unitPrice; }
    public byte[] getPicture() { return picture; }
    public void setPicture(byte[] picture) { this.picture = picture; }
    public Customer getSupplier() { return supplier; }
    public void setSupplier(Customer supplier) { this.supplier = supplier; }
}
