/*
 * A JPA entity mapped to table UCTY holds one bank account: its number, name, currency code,
 * owning bank and the statements that belong to it. Each static method takes the user database's
 * EntityManagerFactory and opens its own EntityManager. findAll reads the accounts and then fills
 * in each one's transient balance with a second query. pridej, uloz and smaz each make one change
 * inside their own transaction; the transaction is rolled back in a finally block if it is still
 * active. A PersistenceException is caught and reported through DB.chyba with the logged-in user's
 * login, so callers get null or nothing back instead of an exception.
 */
package privalin.uzivatel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Transient;

import privalin.DB;
import privalin.Privalin;

/**
 * Třída persistentní entity perzistentní paměti
 * reprezentuje jeden účet.
 */
@Entity
@Table(name = "UCTY")
public class Ucet implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The database's identity column generates the key, so a new account keeps a null id until it
     * is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "UCET_ID", nullable = false)
    private Integer ucetId;
    @Basic(optional = false)
    @Column(name = "CISLO", nullable = false, length = 20)
    private String cislo;
    @Basic(optional = false)
    @Column(name = "NAZEV", nullable = false, length = 50)
    private String nazev;
    @Basic(optional = false)
    @Column(name = "KOD_MENY", nullable = false, length = 3)
    private String kodMeny;
    @JoinColumn(name = "BANKA_ID", referencedColumnName = "BANKA_ID", nullable = false)
    @ManyToOne(optional = false)
    private Banka banka;
    /**
     * The foreign key column lives on Vypis.ucet because of mappedBy. CascadeType.ALL carries
     * persist, merge and remove from the account to its statements, which is why smaz also deletes
     * them.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "ucet")
    private List<Vypis> privalinList;
    /**
     * This field is not stored, and findAll is the only place that sets it. Accounts created by
     * pridej or loaded any other way keep it null.
     */
    @Transient
    private BigDecimal zustatek; // konečný zůstatek na posledním výpisu

    /**
     * Metoda získá seznam účtů seřazených podle kódu banky,
     * názvu a čísla účtu. U každého účtu dohledá zůstatek z posledního
     * (chronologicky) výpisu a ten mu nastaví. Účet bez výpisů
     * dostane zůstatek 0,00. <br>
     * Pokud komunikace s databází selže, ohlásí se chyba pomocí DB.chyba.
     *
     * @return seznam účtů nebo null, pokud se seznam nepodaří načíst
     */
    public static List<Ucet> findAll() {
        // This stays null when the first query throws, so the caller receives null.
        List<Ucet> ucty = null;
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            Query query = em.createQuery("Select u from Ucet u order by "
                    + "u.banka.kod, u.nazev, u.cislo");
            ucty = query.getResultList();
            for (Ucet ucet : ucty) {
                // One extra query runs for each account. The subquery finds the account's latest
                // datumKonec, and distinct merges equal closing balances from statements that end
                // on that day. If two such statements have different closing balances, the list
                // holds both and get(0) takes whichever the database returns first.
                query = em.createQuery("Select distinct v.konecnyZustatek from Vypis v " +
                        "where v.ucet = :ucet and " +
                        "v.datumKonec = (select max(u.datumKonec) from Vypis u where u.ucet = :ucet)");
                 query.setParameter("ucet", ucet);
                 List<BigDecimal> zustatky = query.getResultList();
                 // An empty result means the account has no statements yet.
                 if (zustatky.size() != 0) {
                     ucet.setZustatek(zustatky.get(0));
                 } else {
                     // For example, a freshly added account with no statements gets 0.00, which
                     // has scale 2 like the KONECNY_ZUSTATEK column.
                     ucet.setZustatek(new BigDecimal("0.00"));
                 }
            }

            em.close();
        } catch (PersistenceException ex) {
            // If a balance query fails after the account list has loaded, ucty is already set and
            // is still returned. Accounts not yet reached keep a null zustatek.
            DB.chyba("Nelze na\u010d\u00edst seznam \u00fa\u010dt\u016f z datab\u00e1ze!", ex,
                    Privalin.prihlasenyUzivatel.getLogin());
        }
        return ucty;
    }

    /**
     * Metoda uloží nový účet do persitentní paměti.
     * @param cislo číslo účtu
     * @param nazev název účtu
     * @param kodMeny kód měny
     * @param banka banka účtu
     */
    public static void pridej(String cislo, String nazev, String kodMeny, Banka banka) {
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            try {
                EntityTransaction t = em.getTransaction();
                try {
                    t.begin();
                    Ucet ucet = new Ucet();
                    ucet.setCislo(cislo);
                    ucet.setNazev(nazev);
                    ucet.setKodMeny(kodMeny);
                    // merge returns a managed copy of the possibly detached bank, and the
                    // parameter is rebound to that copy. The new account therefore points to the
                    // managed bank, and the bank's list that gets the account belongs to this
                    // persistence context.
                    banka = em.merge(banka);
                    ucet.setBanka(banka);
                    banka.getUctyList().add(ucet);
                    // The identity id is assigned when this insert is flushed, which happens at
                    // commit at the latest.
                    em.persist(ucet);
                    t.commit();
                } finally {
                    // The transaction is still active only if begin or a later step threw. It is
                    // rolled back, em is closed, and the exception reaches the outer catch.
                    if (t.isActive()) {
                        t.rollback();
                    }
                }
            } finally {
                em.close();
            }
        } catch (PersistenceException ex) {
            DB.chyba("Nelze ulo\u017eit nov\u00fd \u00fa\u010det do datab\u00e1ze!", ex,
                    Privalin.prihlasenyUzivatel.getLogin());
        }

    }

    /**
     * Metoda uloží změněný účet do persitentní paměti.
     * @param ucet účet, jehož změněné vlastnosti se pamatují
     */
    public static void uloz(Ucet ucet) {
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            try {
                EntityTransaction t = em.getTransaction();
                try {
                    t.begin();
                    // The state of the detached account is copied onto a managed instance, and the
                    // passed object itself stays detached. zustatek is transient and is not
                    // written. Because of the cascade, the merge also reaches the statements held
                    // in privalinList.
                    em.merge(ucet);
                    t.commit();
                } finally {
                    if (t.isActive()) {
                        t.rollback();
                    }
                }
            } finally {
                em.close();
            }
        } catch (PersistenceException ex) {
            DB.chyba("Nelze ulo\u017eit zm\u011bny \u00fa\u010dtu do datab\u00e1ze!", ex,
                    Privalin.prihlasenyUzivatel.getLogin());
        }
    }

    /**
     * Metoda smaže účet z databáze včetně všech jeho výpisů.
     * Účet se nejdříve znovu načte, aby byl spravován entity managerem
     * a mazání se přeneslo i na jeho výpisy.
     * @param ucet smazaný účet
     */
    public static void smaz(Ucet ucet) {
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            try {
                EntityTransaction t = em.getTransaction();
                try {
                    t.begin();
                    // remove needs a managed entity, so the account is loaded again by id. The
                    // cascade then deletes its statements, and through Vypis's own cascade, their
                    // Transakce rows as well.
                    ucet = em.find(Ucet.class, ucet.getUcetId());
                    em.remove(ucet);
                    t.commit();
                } finally {
                    if (t.isActive()) {
                        t.rollback();
                    }
                }
            } finally {
                em.close();
            }
        } catch (PersistenceException ex) {
            DB.chyba("Nelze smazat \u00fa\u010det z datab\u00e1ze!", ex, Privalin.prihlasenyUzivatel.getLogin());
        }
    }

    public Integer getUcetId() {
        return ucetId;
    }

    public void setUcetId(Integer ucetId) {
        this.ucetId = ucetId;
    }

    public String getCislo() {
        return cislo;
    }

    public void setCislo(String cislo) {
        this.cislo = cislo;
    }

    public String getNazev() {
        return nazev;
    }

    public void setNazev(String nazev) {
        this.nazev = nazev;
    }

    public String getKodMeny() {
        return kodMeny;
    }

    public void setKodMeny(String kodMeny) {
        this.kodMeny = kodMeny;
    }

    public Banka getBanka() {
        return banka;
    }

    public void setBanka(Banka banka) {
        this.banka = banka;
    }

    public List<Vypis> getPrivalinList() {
        return privalinList;
    }

    public void setPrivalinList(List<Vypis> privalinList) {
        this.privalinList = privalinList;
    }

    public BigDecimal getZustatek() {
        return zustatek;
    }

    public void setZustatek(BigDecimal zustatek) {
        this.zustatek = zustatek;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash depends only on the id, so every account that has not been saved yet hashes to
        // 0.
        hash += (ucetId != null ? ucetId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Ucet)) {
            return false;
        }
        Ucet other = (Ucet) object;
        // Accounts are equal exactly when their ids are equal. Two unsaved accounts, both with a
        // null id, compare as equal.
        if ((this.ucetId == null && other.ucetId != null) || (this.ucetId != null && !this.ucetId.equals(other.ucetId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Ucet[ucetId=" + ucetId + "]";
    }
}
