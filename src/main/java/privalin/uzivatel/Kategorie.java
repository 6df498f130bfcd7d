package privalin.uzivatel;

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
import javax.persistence.OneToMany;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.Table;

import privalin.DB;
import privalin.Utils;
import privalin.Privalin;

/**
 * Třída Kategorie modeluje vztah k tabulce KATEGORIE v databázi uživatele.
 * Objekt obsahuje
 * údaje o jednotlivých kategorií transakcí. Dokáže na základě klíčového slova
 * nebo na základě dvou klíčových slov (logický součin) vyfiltrovat a uložit
 * k sobě odpovídající transakce. 
 * @see Transakce
 */
@Entity
@Table(name = "KATEGORIE")
public class Kategorie implements Serializable {
  
  /**
   * Fixed version of the serialized form.
   */
  private static final long serialVersionUID = 1L;
  
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Basic(optional = false)
  @Column(name = "KATEGORIE_ID", nullable = false)
  private Integer kategorieId;
  @Basic(optional = false)
  @Column(name = "NAZEV", nullable = false, length = 50)
  private String nazev;
  @Column(name = "POZNAMKA", length = 200)
  private String poznamka;
  /**
   * Seven characters fit a colour written as "#RRGGBB".
   */
  @Basic(optional = false)
  @Column(name = "BARVA", nullable = false, length = 7)
  private String barva;
  @Basic(optional = false)
  @Column(name = "KLICOVE_SLOVO", nullable = false, length = 100)
  private String klicoveSlovo;
  @Column(name = "KLICOVE_SLOVO2", length = 100)
  private String klicoveSlovo2;
  /**
   * The mapping has no cascade, so transactions have to be detached by hand before a category is
   * deleted.
   */
  @OneToMany(mappedBy = "kategorie")
  private List<Transakce> transakceList;
  
  /**
   * Konstruktor vytváří novou kategorii s defaultními údaji.
   */
  public Kategorie() {
  }
  
  /**
   * Konstruktor vytváří novou kategorii s dodanými u údaji kategorii. Volá se
   * při zakládání objetu nového typu transakce. Alespoň jedno 
   * klíčové slovo je vždy vyplněno.
   * @param nazev název nové kategorie
   * @param poznamka poznámka k nové kategorii. Určena k rozpoznání kategorie
   * uživatelem.
   * @param barva barva nové kategorie ve formátu HTML ("#RRGGBB")
   * @param klicoveSlovo hlavní klíčové slovo.
   */
  public Kategorie(String nazev, String poznamka, String barva, String klicoveSlovo) {
    this.nazev = nazev;
    this.poznamka = poznamka;
    this.barva = barva;
    this.klicoveSlovo = klicoveSlovo;
  }
  
  /**
   * Metoda vrací seznam všech kategorií uložených v databázi uživatele.
   * @return seznam kategorií literálně uspořádaný podle názvu.
   */
  public static List<Kategorie> findAll() {
    List<Kategorie> kategorie = null;
    EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      Query query = em.createQuery("Select k from Kategorie k order by k.nazev");
      kategorie = query.getResultList();
      em.close();
    } catch (PersistenceException ex) {
      DB.chyba("Nelze načíst seznam kategorií z databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
    }
    return kategorie;
  }
  
  /**
   * Metoda se pokouší přiřadit transakce bez kategorie ke kategoriím na
   * základě jejich atributů. Klíčové slovo
   * {@link Kategorie#klicoveSlovo klicoveSlovo} (a je-li zadáno, současně i
   * {@link Kategorie#klicoveSlovo2 klicoveSlovo2}) musí být nalezeno alespoň
   * u jednoho z atributů transakce: číslo protiúčtu, kód banky, název
   * protiúčtu, variabilní symbol, specifický symbol, poznámka, poznámka 2,
   * zpráva pro příjemce a systémový popis. Pokud nalezne shodu, přidá
   * transakci do objektu kategorie.
   * @return počet nově přiřazených transakcí ke kategoriím nebo -1, pokud nejsou
   * k dispozici nepřiřazené transakce.
   */
  public static int sparuj() {
    // Counts only the transactions assigned in this run. A failed run can still return a nonzero
    // count even though its changes were rolled back.
    int pocet = 0;
    EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      Query query = em.createQuery("Select t from Transakce t where t.kategorie is null");
      List<Transakce> transakce = query.getResultList();
      // Returns -1 only when there are no uncategorised transactions, which keeps that case apart
      // from a run that found some but matched none (0).
      if(transakce.size() == 0) {
        em.close();
        return -1;
      }
      // Categories are tried in name order, and the first one that matches claims the transaction,
      // so this order decides conflicts between overlapping keywords.
      query = em.createQuery("Select k from Kategorie k order by k.nazev");
      List<Kategorie> kategorie = query.getResultList();
      try {
        EntityTransaction t = em.getTransaction();
        try {
          t.begin();
          for (Kategorie kat: kategorie) {
            // The first keyword is a required column, so it is never null here. Both keywords are
            // lowercased before they are passed to Utils.obsahuje.
            String k1 = kat.getKlicoveSlovo().toLowerCase();
            // A missing second keyword becomes an empty string, and the empty string is what marks
            // a category with one keyword.
            String k2 = kat.getKlicoveSlovo2() == null ? "" : kat.getKlicoveSlovo2().toLowerCase();
            for (Transakce trans: transakce) {
              // Skips transactions that an earlier category already claimed in this same run.
              if(trans.getKategorie() != null) continue;
              boolean shodaKlic1 = false;
              boolean shodaKlic2 = false;
              // zpětná korekce čísla protiúčtu uloženého bez znaku "-"
              if(trans.getVypis().getUcet().getBanka().getKod().equals("0100")
                      && !trans.getCisloProtiuctu().contains("-")
                      && trans.getCisloProtiuctu().length() > 10) {
                String predcisli = trans.getCisloProtiuctu().substring(0,
                        trans.getCisloProtiuctu().length() - 10);
                String cu =  trans.getCisloProtiuctu().substring(
                        trans.getCisloProtiuctu().length() - 10);
                trans.setCisloProtiuctu(predcisli + "-" + cu);
              }
              // The variable and specific symbols are numbers, so they are checked for null before
              // being turned into text. The other fields go to Utils.obsahuje as they are.
              if(Utils.obsahuje(trans.getCisloProtiuctu(), k1)
                      || Utils.obsahuje(trans.getKodBanky(), k1)
                      || Utils.obsahuje(trans.getNazevProtiuctu(), k1)
                      || (trans.getVarSymb() != null) && Utils.obsahuje(
                      String.valueOf(trans.getVarSymb()), k1)
                      || (trans.getSpecSymb() != null) && Utils.obsahuje(
                      String.valueOf(trans.getSpecSymb()), k1)
                      || Utils.obsahuje(trans.getPoznamka(), k1)
                      || Utils.obsahuje(trans.getPoznamka2(), k1)
                      || Utils.obsahuje(trans.getZpravaAv(), k1)
                      || Utils.obsahuje(trans.getSystemovyPopis(), k1)) shodaKlic1 = true;
              // The second keyword is tested only when the first one matched, and it may be found
              // in a different field than the first.
              if(shodaKlic1 && !k2.equals("") &&
                      (Utils.obsahuje(trans.getCisloProtiuctu(), k2)
                      || Utils.obsahuje(trans.getKodBanky(), k2)
                      || Utils.obsahuje(trans.getNazevProtiuctu(), k2)
                      || (trans.getVarSymb() != null) && Utils.obsahuje(
                      String.valueOf(trans.getVarSymb()), k2)
                      || (trans.getSpecSymb() != null) && Utils.obsahuje(
                      String.valueOf(trans.getSpecSymb()), k2)
                      || Utils.obsahuje(trans.getPoznamka(), k2)
                      || Utils.obsahuje(trans.getPoznamka2(), k2)
                      || Utils.obsahuje(trans.getZpravaAv(), k2)
                      || Utils.obsahuje(trans.getSystemovyPopis(), k2))) shodaKlic2 = true;
              // A match needs the first keyword alone when there is no second one, and both
              // keywords when there is a second one.
              if((shodaKlic1) && k2.equals("") || shodaKlic1 && shodaKlic2) {
                // Both sides of the relation are updated, so the in-memory category list agrees
                // with the owning field on the transaction that gets stored.
                kat.getTransakceList().add(trans);
                trans.setKategorie(kat);
                pocet++;
              }
            }
          }
          // Every assignment and every account number correction is committed together in this
          // single transaction.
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
      DB.chyba("Nepodařilo se spárovat transakce kvůli databázové chybě!", ex,
              Privalin.prihlasenyUzivatel.getLogin());
    }
    return pocet;
  }

  /**
   * Metoda uloží zadanou novou kategorii do databáze.
   * @param kategorie nový objekt kategorie.
   */
  public static void pridej(Kategorie kategorie) {
    EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      try {
        EntityTransaction t = em.getTransaction();
        try {
          t.begin();
          em.persist(kategorie);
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
      DB.chyba("Nelze uložit nový typ transakce do databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
    }
  }
  
  /**
   * Metoda uloží zadanou kategorii do databáze.
   * @param kategorie ukládaný objekt kategorie.
   */
  public static void uloz(Kategorie kategorie) {
    EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      try {
        EntityTransaction t = em.getTransaction();
        try {
          t.begin();
          em.merge(kategorie);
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
      DB.chyba("Nelze uložit změny typu transakce do databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
    }
  }

  /**
   * Metoda smaže z databáze zadanou kategorii a zruší přiřazení jejích
   * transakcí.
   * @param kategorie mazaná kategorie.
   */
  public static void smaz(Kategorie kategorie) {
    EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    try {
      EntityManager em = emf.createEntityManager();
      try {
        EntityTransaction t = em.getTransaction();
        try {
          t.begin();
          // The list comes from the passed object, and it must already be loaded for the loop to
          // work. Each transaction is merged into this context, and then its link to the category
          // is cleared so the delete leaves no row pointing to it.
          for(Transakce transakce: kategorie.getTransakceList()) {
            transakce = em.merge(transakce);
            transakce.setKategorie(null);
          }
          // The category is merged to get a managed instance, because remove does not accept a
          // detached object.
          kategorie = em.merge(kategorie);
          em.remove(kategorie);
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
      DB.chyba("Nelze smazat typ transakce z databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
    }
  }

  public String getBarva() {
    return barva;
  }
  
  public void setBarva(String barva) {
    this.barva = barva;
  }
  
  public Integer getKategorieId() {
    return kategorieId;
  }
  
  public void setKategorieId(Integer kategorieId) {
    this.kategorieId = kategorieId;
  }
  
  public String getKlicoveSlovo() {
    return klicoveSlovo;
  }
  
  public void setKlicoveSlovo(String klicoveSlovo) {
    this.klicoveSlovo = klicoveSlovo;
  }
  
  public String getKlicoveSlovo2() {
    return klicoveSlovo2;
  }
  
  public void setKlicoveSlovo2(String klicoveSlovo2) {
    this.klicoveSlovo2 = klicoveSlovo2;
  }
  
  public String getNazev() {
    return nazev;
  }
  
  public void setNazev(String nazev) {
    this.nazev = nazev;
  }
  
  public String getPoznamka() {
    return poznamka;
  }
  
  public void setPoznamka(String poznamka) {
    this.poznamka = poznamka;
  }
  
  public List<Transakce> getTransakceList() {
    return transakceList;
  }
  
  public void setTransakceList(List<Transakce> transakceList) {
    this.transakceList = transakceList;
  }
  
  @Override
  public int hashCode() {
    // Hashes by id only, so the value changes once the identity is assigned on persist.
    int hash = 0;
    hash += (kategorieId != null ? kategorieId.hashCode() : 0);
    return hash;
  }
  
  @Override
  public boolean equals(Object object) {
    // TODO: Warning - this method won't work in the case the id fields are not set
    if (!(object instanceof Kategorie)) {
      return false;
    }
    Kategorie other = (Kategorie) object;
    // Compares by id only, so two unsaved categories count as equal.
    if ((this.kategorieId == null && other.kategorieId != null)
            || (this.kategorieId != null && !this.kategorieId.equals(other.kategorieId))) {
      return false;
    }
    return true;
  }
  
  @Override
  public String toString() {
    return "Kategorie[kategorieId=" + kategorieId + "]";
  }
  
}
