package sample.model;

import java.math.BigDecimal;

import javax.persistence.*;

@Entity
@Table(name = "PAYMENT")
@NamedQuery(name = "paymentsOfCustomer", query = "from Payment p where p.customer.id = :customerId")
public class Payment {
    @Id
    @Column(name = "ID")
    private Long id;

    @Column(name = "AMOUNT")
    private BigDecimal amount;

    @ManyToOne
    @JoinColumn(name = "CUSTOMER_ID")
    private Customer customer;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public Customer getCustomer() { return customer; }
    public void setCustomer(Customer customer) { this.customer = customer; }
}
