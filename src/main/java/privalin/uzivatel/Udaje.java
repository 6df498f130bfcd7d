/*
 * A JPA entity mapped to table UDAJE holds the user's name and optional email, and the code treats
 * the table as having a single row. find reads that row, or returns null when the table is empty.
 * uloz creates the row, or overwrites the existing one, inside one transaction that is rolled back
 * in finally if it is still active. Database errors are caught and reported through DB.chyba
 * together with the logged-in user's login.
 */
package privalin.uzivatel;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.Table;

import privalin.DB;
import privalin.Privalin;

/**
 * Třída persistentní entity perzistentní paměti
 * reprezentuje osobní udaje prihlášeného uživatele.
 */
@Entity
@Table(name = "UDAJE")
public class Udaje implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The database's identity column generates the key; the constructors leave it null.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "UDAJE_ID", nullable = false)
    private Integer udajeId;
    @Basic(optional = false)
    @Column(name = "JMENO", nullable = false, length = 40)
    private String jmeno;
    /**
     * Unlike JMENO, this column may be null, so an empty email can be stored as null.
     */
    @Column(name = "EMAIL", length = 100)
    private String email;


    /**
     * JPA needs this no-argument constructor to build instances when it loads rows.
     */
    public Udaje () {
    }

    public Udaje (String jmeno, String email) {
        this.jmeno = jmeno;
        this.email = email;
    }

    /**
     * Metoda získá jediný řádek osobních údajů.
     * Pokud žádný neexistuje, vrátí null.
     * Pokud komunikace s databází selže, vrátí metoda null
     * a chyba se ohlásí pomocí DB.chyba.
     *
     * @return osobní údaje nebo null
     */
    public static Udaje find() {
        Udaje udaje = null;
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            Query query = em.createQuery("Select u from Udaje u");
          try {
                // getSingleResult throws NoResultException when there is no row. If there is more
                // than one row, it throws NonUniqueResultException, which the outer catch reports
                // through DB.chyba while find returns null.
                udaje = (Udaje) query.getSingleResult();
            } catch (NoResultException ex) {
                udaje = null;
            }
            em.close();
        } catch (PersistenceException ex) {
            DB.chyba("Nelze na\u010d\u00edst \u00fadaje u\u017eivatele z datab\u00e1ze!", ex,
                    Privalin.prihlasenyUzivatel.getLogin());
        }
        return udaje;
    }

    /**
     * Metoda uloží osobní údaje uživatele do persitentní paměti.
     * Pokud údaje ještě neexistují, vytvoří je, jinak je přepíše.
     * Pokud komunikace s databází selže, chyba se ohlásí
     * pomocí DB.chyba.
     *
     * @param jmeno jméno
     * @param email e-mail
     */
    public static void uloz(String jmeno, String email) {
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            try {
                EntityTransaction t = em.getTransaction();
                try {
                    t.begin();
                    Udaje udaje = null;
                    Query query = em.createQuery("Select u from Udaje u");
                    try {
                        // This uses the same single-row lookup as find, but inside the
                        // transaction, so the row that is read is the one that gets updated.
                        udaje = (Udaje) query.getSingleResult();
                    } catch (NoResultException ex) {
                        udaje = null;
                    }
                    if (udaje == null) {
                        udaje = new Udaje(jmeno, email);
                        // An empty table gets its first row here, and the id is generated when the
                        // row is inserted.
                        em.persist(udaje);
                    } else {
                        // The row returned by the query is managed, so these setters are written
                        // out at commit without calling merge.
                        udaje.setJmeno(jmeno);
                        udaje.setEmail(email);
                    }
                    t.commit();
                } finally {
                    // If the lookup threw NonUniqueResultException or the commit failed, the
                    // transaction is rolled back and nothing changes.
                    if (t.isActive()) {
                        t.rollback();
                    }
                }
            } finally {
                em.close();
            }
        } catch (PersistenceException ex) {
            DB.chyba("Nelze ulo\u017eit \u00fadaje u\u017eivatele do datab\u00e1ze!", ex,
                    Privalin.prihlasenyUzivatel.getLogin());
        }
    }

    public Integer getUdajeId() {
        return udajeId;
    }

    public void setUdajeId(Integer udajeId) {
        this.udajeId = udajeId;
    }

    public String getJmeno() {
        return jmeno;
    }

    public void setJmeno(String jmeno) {
        this.jmeno = jmeno;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash depends only on the id, so unsaved objects all hash to 0.
        hash += (udajeId != null ? udajeId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Udaje)) {
            return false;
        }
        Udaje other = (Udaje) object;
        // Objects are equal exactly when their ids are equal, and two null ids count as equal.
        if ((this.udajeId == null && other.udajeId != null) || (this.udajeId != null && !this.udajeId.equals(other.udajeId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Udaje[udajeId=" + udajeId + ", jmeno=" + jmeno + ", email=" + email + "]";
    }
}
