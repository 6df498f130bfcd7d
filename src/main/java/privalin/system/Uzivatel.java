package privalin.system;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import privalin.DB;
import privalin.Privalin;

/**
 * Třída Uzivatel modeluje vztah k tabulce UZIVATELE v systémové databázi.
 * Objekt obsahuje údaje o uživateli.
 */
@Entity
@Table(name = "UZIVATELE", uniqueConstraints = @UniqueConstraint(columnNames = {"LOGIN"}))
public class Uzivatel implements Serializable {

  // Fixed version of the serialized form. Change it only when the stored fields change
  // incompatibly.
  private static final long serialVersionUID = 1L;
  
  // The database assigns the identity value on insert, so uid stays null until the entity is
  // persisted and its transaction committed.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Basic(optional = false)
  @Column(name = "UID", nullable = false)
  private Integer uid;
  @Basic(optional = false)
  @Column(name = "LOGIN", nullable = false, length = 20)
  private String login;
  // The column holds at most 40 characters, so whatever value is stored in heslo must fit that
  // length.
  @Basic(optional = false)
  @Column(name = "HESLO", nullable = false, length = 40)
  private String heslo;
  
  /**
   * Konstruktor vytváří nový objekt s defaultními údaji.
   */
  public Uzivatel() {
  }
  
  /**
   * Konstruktor vytváří nový objekt s dodanými údaji o uživateli. Volá se při
   * zakládání objetu nového uživatele.
   * @param login uživatelské jméno
   * @param heslo uživatelské heslo
   */
  public Uzivatel(String login, String heslo) {
    this.login = login;
    this.heslo = heslo;
  }
  
  /**
   * Metoda vrací seznam všech registrovaných uživatelů aplikace jako seznam
   * objektů typu Uzivatel.
   * @return seznam uživatelů.
   */
  public static List<Uzivatel> findAll() {
    // Stays null when the query fails, so callers must handle a null list as well as an empty one.
    List uzivatele = null;
    EntityManagerFactory emf = Privalin.systemDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      // Sorting by login gives a stable, alphabetical order for display.
      Query query = em.createQuery("select u from Uzivatel u order by u.login");
      uzivatele = query.getResultList();
      em.close();
    } catch (PersistenceException ex) {
      // The label "System" stands in for the user name, because these failures concern the shared
      // system database and not a logged-in user's data.
      DB.chyba("Nelze načíst seznam uživatelů ze systémové databáze!", ex, Privalin.SYSTEMOVY_UZIVATEL);
    }
    return uzivatele;
  }
  
  /**
   * Metoda smaže uživatele zadaného tímto objektem z databáze.
   * @param uzivatel mazaný uživatel.
   */
  public static void smaz(Uzivatel uzivatel) {
    EntityManagerFactory emf = Privalin.systemDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      try {
        EntityTransaction t = em.getTransaction();
        try {
          t.begin();
          // The passed object may be detached, so it is looked up again by uid inside this context
          // before removal, since remove accepts only managed entities.
          uzivatel = em.find(Uzivatel.class, uzivatel.getUid());
          em.remove(uzivatel);
          t.commit();
        } finally {
          // Reached when begin, find, remove or commit threw, so no half-finished transaction is
          // left open before the manager closes.
          if (t.isActive()) {
            t.rollback();
          }
        }
      } finally {
        em.close();
      }
    } catch (PersistenceException ex) {
      DB.chyba("Stala se chyba při mazání uživatele ze systémové databáze!", ex, Privalin.SYSTEMOVY_UZIVATEL);
    }
  }
  
  public Integer getUid() {
    return uid;
  }
  
  public void setUid(Integer uid) {
    this.uid = uid;
  }
  
  public String getLogin() {
    return login;
  }
  
  public void setLogin(String login) {
    this.login = login;
  }
  
  public String getHeslo() {
    return heslo;
  }
  
  public void setHeslo(String heslo) {
    this.heslo = heslo;
  }
  
  @Override
  public int hashCode() {
    // Hashes by uid alone, so the hash of a new object changes once persisting assigns its uid.
    int hash = 0;
    hash += (uid != null ? uid.hashCode() : 0);
    return hash;
  }
  
  @Override
  public boolean equals(Object object) {
    // TODO: Warning - this method won't work in the case the id fields are not set
    if (!(object instanceof Uzivatel)) {
      return false;
    }
    Uzivatel other = (Uzivatel) object;
    // Two objects are equal when their uids are equal, and two unsaved objects with null uids are
    // also equal to each other.
    if ((this.uid == null && other.uid != null)
            || (this.uid != null && !this.uid.equals(other.uid))) {
      return false;
    }
    return true;
  }
  
  @Override
  public String toString() {
    return "Uzivatel[uid=" + uid + ", login=" + login + "]";
  }
  
}
