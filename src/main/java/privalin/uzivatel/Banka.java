package privalin.uzivatel;

import java.io.Serializable;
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
import javax.persistence.NoResultException;
import javax.persistence.OneToMany;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import privalin.DB;
import privalin.Privalin;

/**
 * Třída Banka modeluje vztah k tabulce BANKY v databázi uživatele. Objekt
 * obsahuje údaje o bankách s jejich jedinečnými kódy. Jednotlivé účty
 * uživatele u téže banky obsahují reference na odpovídající banku uživatele.
 * @see Ucet
 */
@Entity
@Table(name = "BANKY", uniqueConstraints = {
  @UniqueConstraint(columnNames = {"NAZEV"}),
  @UniqueConstraint(columnNames = {"KOD"})})
public class Banka implements Serializable {

  // Fixed version of the serialized form.
  private static final long serialVersionUID = 1L;
  
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Basic(optional = false)
  @Column(name = "BANKA_ID", nullable = false)
  private Integer bankaId;
  @Basic(optional = false)
  @Column(name = "NAZEV", nullable = false, length = 50)
  private String nazev;
  @Basic(optional = false)
  @Column(name = "KOD", nullable = false, length = 4)
  private String kod;
  // All operations cascade to the accounts, so removing a bank also removes every account that
  // refers to it.
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "banka")
  private List<Ucet> uctyList;
  
  /**
   * Konstruktor vytváří nový objekt s defaultními údaji.
   */
  public Banka() {
  }
  
  /**
   * Konstruktor vytváří nový objekt s dodanými údaji o bance. Volá se při
   * zakládání objektu nové banky.
   * @param nazev název banky
   * @param kod kod banky
   */
  public Banka(String nazev, String kod) {
    this.nazev = nazev;
    this.kod = kod;
  }
  
  /**
   * Metoda vrací seznam všech bank uživatele.
   * @return seznam bank literálně uspořádaný podle kódu.
   */
  public static List<Banka> findAll() {
    // Stays null when the query fails, so callers must allow for null.
    List<Banka> banky = null;
    EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      Query query = em.createQuery("Select b from Banka b order by b.kod");
      banky = query.getResultList();
      em.close();
    } catch (PersistenceException ex) {
      // The error is logged under the logged-in user's login, so a user must be logged in when
      // this runs.
      DB.chyba("Nelze načíst seznam bank z databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
    }
    return banky;
  }
  
  /**
   * Metoda vyhledá banku zadanou parametrem <em>kod</em>. Pokud nalezne, vrátí
   * referenci na objekt této banky, jinak vrátí <em>null</em>. 
   * @param kod kod banky.
   * @return pokud nalezne kod, vrátí referenci na objekt banky, jinak vrátí
   * <em>null</em>. 
   */
  public static Banka findByKod(String kod) {
    Banka banka = null;
    EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      Query query = em.createQuery("Select b from Banka b where b.kod = :kod");
      query.setParameter("kod", kod);
      try {
        // The code is unique by table constraint, so at most one row can match. The no-row case is
        // mapped to null instead of an error.
        banka = (Banka) query.getSingleResult();
      } catch (NoResultException ex) {
        banka = null;
      }
      em.close();
    } catch (PersistenceException ex) {
      DB.chyba("Nelze načíst banku z databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
    }
    return banka;
  }
  
  /**
   * Metoda vytvoří novou banku zadaného jména a kódu a uloží ji do databáze.
   * @param nazev název nové banky.
   * @param kod kod nové banky.
   */
  public static void pridej(String nazev, String kod) {
    EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      try {
        EntityTransaction t = em.getTransaction();
        try {
          t.begin();
          Banka banka = new Banka(nazev, kod);
          // Persisting a name or code that already exists breaks a unique constraint, and the
          // error is reported through DB.chyba instead of being thrown.
          em.persist(banka);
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
      DB.chyba("Nelze uložit novou banku do databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
    }
  }
  
  /**
   * Metoda uloží zadaný objekt banky do databáze.
   * @param banka ukládaný objekt banky.
   */
  public static void uloz(Banka banka) {
    EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      try {
        EntityTransaction t = em.getTransaction();
        try {
          t.begin();
          // Merge copies the detached object's state into a managed copy. The passed object itself
          // stays detached.
          em.merge(banka);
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
      DB.chyba("Nelze uložit změny banky do databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
    }
  }
  
  /**
   * Metoda smaže z databáze zadanou banku včetně všech jejích účtů.
   * @param banka mazaná banka.
   */
  public static void smaz(Banka banka) {
    EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      try {
        EntityTransaction t = em.getTransaction();
        try {
          t.begin();
          // The bank is reloaded inside this context because remove needs a managed entity. The
          // cascade then removes its accounts too.
          banka = em.find(Banka.class, banka.getBankaId());
          em.remove(banka);
          t.commit();
        } finally {
          // Rolls back whatever the find, remove or commit left unfinished when one of them threw.
          if (t.isActive()) {
            t.rollback();
          }
        }
      } finally {
        em.close();
      }
    } catch (PersistenceException ex) {
      DB.chyba("Nelze smazat banku z databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
    }
  }
  
  public Integer getBankaId() {
    return bankaId;
  }
  
  public void setBankaId(Integer bankaId) {
    this.bankaId = bankaId;
  }
  
  public String getNazev() {
    return nazev;
  }
  
  public void setNazev(String nazev) {
    this.nazev = nazev;
  }
  
  public String getKod() {
    return kod;
  }
  
  public void setKod(String kod) {
    this.kod = kod;
  }
  
  public List<Ucet> getUctyList() {
    return uctyList;
  }
  
  public void setUctyList(List<Ucet> uctyList) {
    this.uctyList = uctyList;
  }
  
  @Override
  public int hashCode() {
    // Hashes by id alone. It changes from 0 once the identity is assigned, so a new object should
    // not sit in a hash set across persisting.
    int hash = 0;
    hash += (bankaId != null ? bankaId.hashCode() : 0);
    return hash;
  }
  
  @Override
  public boolean equals(Object object) {
    // TODO: Warning - this method won't work in the case the id fields are not set
    if (!(object instanceof Banka)) {
      return false;
    }
    Banka other = (Banka) object;
    // Compares by id, so any two unsaved banks with null ids count as equal.
    if ((this.bankaId == null && other.bankaId != null)
            || (this.bankaId != null && !this.bankaId.equals(other.bankaId))) {
      return false;
    }
    return true;
  }
  
  @Override
  public String toString() {
    return "Banka[bankaId=" + bankaId + ", nazev=" + nazev + ", kod=" + kod + "]";
  }
  
}
