/*
 * JPA entity for one row of the TRANSAKCE table: an item of a bank statement, with its
 * counter-account, amount, currency, payment symbols, dates and texts. Each static helper opens
 * its own EntityManager from the factory held by Privalin.uzivatelDB and works in its own
 * persistence context. findAll and findByFiltr read transactions, uloz writes a few editable
 * fields back inside a transaction, and smaz deletes one row. findByFiltr first builds a JPQL
 * where clause from two filters, then binds parameters in a second pass that must mirror the
 * first. Persistence failures go to DB.chyba with the logged-in user's login, and the read methods
 * then return null.
 */
package privalin.uzivatel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import privalin.DB;
import privalin.Privalin;
import privalin.filtry.TransakceFiltr;
import privalin.filtry.PrivalinFiltr;

/** Reprezentuje jednu transakci (položku) výpisu.
 */
@Entity
@Table(name = "TRANSAKCE")
public class Transakce implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Primary key filled by the database identity column on insert, so it stays null until the
     * entity is persisted; equals, hashCode and uloz all rely on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "TRANSAKCE_ID", nullable = false)
    private Integer transakceId;
    @Column(name = "CISLO_PROTIUCTU", length = 20)
    private String cisloProtiuctu;
    @Column(name = "KOD_BANKY", length = 4)
    private String kodBanky;
    @Column(name = "NAZEV_PROTIUCTU", length = 50)
    private String nazevProtiuctu;
    /**
     * Required amount stored with 15 digits in total, 2 of them after the decimal point, so at
     * most 13 integer digits; for example 1234.5 is kept as 1234.50.
     */
    @Basic(optional = false)
    @Column(name = "CASTKA", nullable = false, precision = 15, scale = 2)
    private BigDecimal castka;
    @Column(name = "KOD_MENY", length = 3)
    private String kodMeny;
    @Column(name = "ORIGINALNI_CASTKA", precision = 15, scale = 2)
    private BigDecimal originalniCastka;
    @Column(name = "KOD_MENY_PROTIUCTU", length = 3)
    private String kodMenyProtiuctu;
    @Column(name = "VAR_SYMB")
    private Long varSymb;
    @Column(name = "VAR_SYMB2")
    private Long varSymb2;
    @Column(name = "KONST_SYMB")
    private Integer konstSymb;
    @Column(name = "SPEC_SYMB")
    private Long specSymb;
    @Column(name = "DATUM_SPLATNOSTI")
    @Temporal(TemporalType.DATE)
    private Date datumSplatnosti;
    @Column(name = "DATUM_ZAUCTOVANI")
    @Temporal(TemporalType.DATE)
    private Date datumZauctovani;
    @Column(name = "POZNAMKA", length = 100)
    private String poznamka;
    @Column(name = "POZNAMKA2", length = 100)
    private String poznamka2;
    @Column(name = "ZPRAVA_AV", length = 200)
    private String zpravaAv;
    @Column(name = "SYSTEMOVY_POPIS", length = 100)
    private String systemovyPopis;
    @Column(name = "STORNO", length = 20)
    private String storno;
    @Column(name = "OZNACENI", length = 35)
    private String oznaceni;
    /**
     * Owning side of the mandatory link to the statement; the filter conditions on t.vypis.* in
     * findByFiltr navigate through this join.
     */
    @JoinColumn(name = "VYPIS_ID", referencedColumnName = "VYPIS_ID", nullable = false)
    @ManyToOne(optional = false)
    private Vypis vypis;
    /**
     * Optional category; null means the transaction is uncategorised, and uloz writes null here
     * when the edited copy carries no category.
     */
    @JoinColumn(name = "KATEGORIE_ID", referencedColumnName = "KATEGORIE_ID", nullable = true)
    @ManyToOne(optional = true)
    private Kategorie kategorie;

    /** Najde všechny transakce výpisu v databázi.
     *  @param vypisId identifikátor výpisu
     *  @return seznam nalezených transakcí
     */
    public static List<Transakce> findAll(int vypisId) {
        // Stays null if anything below throws a PersistenceException, so callers must handle a
        // null list as well as an empty one.
        List<Transakce> transakce = null;
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            // The statement entity is loaded first because the query compares the association
            // t.vypis with an entity instance, not with a raw id.
            Vypis vypis = em.find(Vypis.class, vypisId);
            // Newest due date first; transakceId descending breaks ties so rows with the same date
            // keep a stable order between calls.
            Query query = em.createQuery("Select t from Transakce t where t.vypis = :vypis order by t.datumSplatnosti desc, t.transakceId desc");
            query.setParameter("vypis", vypis);
            transakce = query.getResultList();
            em.close();
        } catch (PersistenceException ex) {
            // The error is reported with the current user's login, and the method falls through to
            // return null.
            DB.chyba("Nelze načíst seznam transakcí z databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
        }
        return transakce;
    }

    /** Najde všechny transakce vypisů vyhovující zadanému filtru v databázi.
     *  @param transakceFiltr zadaný filtr transakcí
     *  @param privalinFiltr zadaný filtr vypisů
     *  @return seznam nalezených transakcí
     */
    public static List<Transakce> findByFiltr(TransakceFiltr transakceFiltr, PrivalinFiltr privalinFiltr) {
        // Null unless the query completes; same contract as findAll.
        List<Transakce> transakce = null;
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            String dotaz = "Select t from Transakce t";
            // Collects the conditions joined by " and "; every branch adds the separator only when
            // something is already present, so the first condition never starts with "and".
            String podminky = "";
            // vytvoření podmínek
            if (privalinFiltr != null) {
                // This is the first possible condition, so it is assigned without a separator
                // check.
                if (privalinFiltr.ucet != null) podminky = "t.vypis.ucet = :ucet";
                if (privalinFiltr.banka != null) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "t.vypis.ucet.banka = :banka";
                }
                // Only datumOd switches this condition on, yet both datumOd and datumDo are bound
                // later, so the caller must fill both. It keeps statements whose whole period lies
                // inside the range, e.g. from 1.1. to 31.3. keeps a January statement but not one
                // running from December to January.
                if (privalinFiltr.datumOd != null) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "t.vypis.datumZacatek >= :datumOd and t.vypis.datumKonec <= :datumDo";
                }
                // Same pattern as the date range: the Od value alone enables the condition, both
                // bounds are inclusive, and the matching Do value is bound as well.
                if (privalinFiltr.debetOd != null) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "t.vypis.debet >= :debetOd and t.vypis.debet <= :debetDo";
                }
                if (privalinFiltr.kreditOd != null) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "t.vypis.kredit >= :kreditOd and t.vypis.kredit <= :kreditDo";
                }
                if (privalinFiltr.pocZustatekOd != null) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "t.vypis.pocatecniZustatek >= :pocZustatekOd and t.vypis.pocatecniZustatek <= :pocZustatekDo";
                }
                if (privalinFiltr.konZustatekOd != null) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "t.vypis.konecnyZustatek >= :konZustatekOd and t.vypis.konecnyZustatek <= :konZustatekDo";
                }
            }
            // transakceFiltr is used without a null check, so callers must always pass one,
            // whereas privalinFiltr may be null to skip all statement-level conditions.
            if (transakceFiltr.kategorie != null) {
                if (podminky.length() > 0) podminky = podminky + " and ";
                podminky = podminky + "t.kategorie = :kategorie";
            }
            // Text criteria have three states: null ignores the field, an empty string selects
            // rows where the field is null or '', and any other text adds a real match.
            if (transakceFiltr.cisloProtiuctu != null) {
                if (transakceFiltr.cisloProtiuctu.length() != 0) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    // The account number is tried both as typed and with hyphens removed, so input
                    // "19-123456" matches stored "19-123456" as well as "19123456".
                    podminky = podminky + "(t.cisloProtiuctu = :cisloProtiuctu or t.cisloProtiuctu = :cisloProtiuctu2)";
                } else {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "(t.cisloProtiuctu is null or t.cisloProtiuctu = '')";
                }
            }
            if (transakceFiltr.kodBanky != null) {
                if (podminky.length() > 0) podminky = podminky + " and ";
                podminky = podminky + "t.kodBanky = :kodBanky";
            }
            if (transakceFiltr.nazevProtiuctu != null) {
                if (transakceFiltr.nazevProtiuctu.length() != 0) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    // Case-insensitive substring search: the bound value is lowercased, its
                    // wildcard characters are escaped with a backslash and it is wrapped in %,
                    // while lower() is applied to the column. The Java literal '\\' puts a single
                    // backslash into the JPQL escape clause.
                    podminky = podminky + "lower(t.nazevProtiuctu) like :nazevProtiuctu escape '\\'";
                }  else {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky =  podminky + "(t.nazevProtiuctu is null or t.nazevProtiuctu = '')";
                }
            }
            // Both amount bounds are inclusive, so castkaOd 100 and castkaDo 200 keep 100.00 and
            // 200.00 themselves.
            if (transakceFiltr.castkaOd != null) {
                if (podminky.length() > 0) podminky = podminky + " and ";
                podminky = podminky + "t.castka >= :castkaOd and t.castka <= :castkaDo";
            }
            if (transakceFiltr.mena != null) {
                if (transakceFiltr.mena.length() != 0) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    // Exact currency match that ignores case: the column is lowercased here and
                    // the parameter is lowercased when bound, so "CZK" in the filter matches "czk"
                    // or "CZK" stored.
                    podminky = podminky + "lower(t.kodMeny) = :mena";
                } else {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "(t.kodMeny is null or t.kodMeny = '')";
                }
            }
            // Only the first variable symbol column is searched; varSymb2 takes no part in
            // filtering.
            if (transakceFiltr.varSymb != null) {
                if (podminky.length() > 0) podminky = podminky + " and ";
                podminky = podminky + "t.varSymb = :varSymb";
            }
            if (transakceFiltr.konstSymb != null) {
                if (podminky.length() > 0) podminky = podminky + " and ";
                podminky = podminky + "t.konstSymb = :konstSymb";
            }
            if (transakceFiltr.specSymb != null) {
                if (podminky.length() > 0) podminky = podminky + " and ";
                podminky = podminky + "t.specSymb = :specSymb";
            }
            // Inclusive date range on the due date; as with the other ranges, the Od value alone
            // enables it and both values are bound.
            if (transakceFiltr.datumSplatnostiOd != null) {
                if (podminky.length() > 0) podminky = podminky + " and ";
                podminky = podminky + "t.datumSplatnosti >= :datumSplatnostiOd and t.datumSplatnosti <= :datumSplatnostiDo";
            }
            if (transakceFiltr.datumZauctovaniOd != null) {
                if (podminky.length() > 0) podminky = podminky + " and ";
                podminky = podminky + "t.datumZauctovani >= :datumZauctovaniOd and t.datumZauctovani <= :datumZauctovaniDo";
            }
            if (transakceFiltr.systemovyPopis != null) {
                if (transakceFiltr.systemovyPopis.length() != 0) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "lower(t.systemovyPopis) like :systemovyPopis escape '\\'";
                } else {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "(t.systemovyPopis is null or t.systemovyPopis = '')";
                }
            }
            if (transakceFiltr.poznamka != null) {
                if (transakceFiltr.poznamka.length() != 0) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "lower(t.poznamka) like :poznamka escape '\\'";
                } else {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "(t.poznamka is null or t.poznamka = '')";
                }
            }
            if (transakceFiltr.poznamka2 != null) {
                if (transakceFiltr.poznamka2.length() != 0) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "lower(t.poznamka2) like :poznamka2 escape '\\'";
                } else {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "(t.poznamka2 is null or t.poznamka2 = '')";
                }
            }
            if (transakceFiltr.zpravaAv != null) {
                if (transakceFiltr.zpravaAv.length() != 0) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "lower(t.zpravaAv) like :zpravaAv escape '\\'";
                } else {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "(t.zpravaAv is null or t.zpravaAv = '')";
                }
            }
            if (transakceFiltr.storno != null) {
                if (transakceFiltr.storno.length() != 0) {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "lower(t.storno) like :storno escape '\\'";
                } else {
                    if (podminky.length() > 0) podminky = podminky + " and ";
                    podminky = podminky + "(t.storno is null or t.storno = '')";
                }
            }
            // dokončení řetězce dotazu; bez podmínek se vyberou všechny transakce
            if (podminky.length() > 0) dotaz = dotaz + " where " + podminky;
            // Same ordering as findAll, so filtered and unfiltered lists look alike.
            dotaz = dotaz + " order by t.datumSplatnosti desc, t.transakceId desc";
            // vytvoření dotazu
            Query query = em.createQuery(dotaz);
            // nastavení parametrů dotazu
            if (privalinFiltr != null) {
                if (privalinFiltr.ucet != null) query.setParameter("ucet", privalinFiltr.ucet);
                if (privalinFiltr.banka != null) query.setParameter("banka", privalinFiltr.banka);
                if (privalinFiltr.datumOd != null) {
                    query.setParameter("datumOd", privalinFiltr.datumOd);
                    query.setParameter("datumDo", privalinFiltr.datumDo);
                }
                if (privalinFiltr.debetOd != null) {
                    query.setParameter("debetOd", privalinFiltr.debetOd);
                    query.setParameter("debetDo", privalinFiltr.debetDo);
                }
                if (privalinFiltr.kreditOd != null) {
                    query.setParameter("kreditOd", privalinFiltr.kreditOd);
                    query.setParameter("kreditDo", privalinFiltr.kreditDo);
                }
                if (privalinFiltr.pocZustatekOd != null) {
                    query.setParameter("pocZustatekOd", privalinFiltr.pocZustatekOd);
                    query.setParameter("pocZustatekDo", privalinFiltr.pocZustatekDo);
                }
                if (privalinFiltr.konZustatekOd != null) {
                    query.setParameter("konZustatekOd", privalinFiltr.konZustatekOd);
                    query.setParameter("konZustatekDo", privalinFiltr.konZustatekDo);
                }
            }
            if (transakceFiltr.kategorie != null) {
                query.setParameter("kategorie", transakceFiltr.kategorie);
            }
            // Empty-string branches bind nothing, because their is-null-or-empty conditions use no
            // parameters.
            if (transakceFiltr.cisloProtiuctu != null) {
                if (transakceFiltr.cisloProtiuctu.length() != 0) {
                    query.setParameter("cisloProtiuctu", transakceFiltr.cisloProtiuctu);
                    query.setParameter("cisloProtiuctu2", transakceFiltr.cisloProtiuctu.replace("-", ""));
                }
            }
            if (transakceFiltr.kodBanky != null) {
                query.setParameter("kodBanky", transakceFiltr.kodBanky);
            }
            if (transakceFiltr.nazevProtiuctu != null) {
                if (transakceFiltr.nazevProtiuctu.length() != 0) {
                    // Example: input "50%_Sleva" becomes "%50\%\_sleva%", so the % and _ typed by
                    // the user are matched literally and only the outer % act as wildcards.
                    query.setParameter("nazevProtiuctu",
                            "%" + transakceFiltr.nazevProtiuctu.toLowerCase().replace("_", "\\_").replace("%", "\\%")
                             + "%");
                }
            }
            if (transakceFiltr.castkaOd != null) {
                query.setParameter("castkaOd", transakceFiltr.castkaOd);
                query.setParameter("castkaDo", transakceFiltr.castkaDo);
            }
            if (transakceFiltr.mena != null) {
                if (transakceFiltr.mena.length() != 0) {
                    // Lowercased to agree with lower(t.kodMeny) in the condition.
                    query.setParameter("mena", transakceFiltr.mena.toLowerCase());
                }
            }
            if (transakceFiltr.varSymb != null) {
                query.setParameter("varSymb", transakceFiltr.varSymb);
            }
            if (transakceFiltr.konstSymb != null) {
                query.setParameter("konstSymb", transakceFiltr.konstSymb);
            }
            if (transakceFiltr.specSymb != null) {
                query.setParameter("specSymb", transakceFiltr.specSymb);
            }
            if (transakceFiltr.datumSplatnostiOd != null) {
                query.setParameter("datumSplatnostiOd", transakceFiltr.datumSplatnostiOd);
                query.setParameter("datumSplatnostiDo", transakceFiltr.datumSplatnostiDo);
            }
            if (transakceFiltr.datumZauctovaniOd != null) {
                query.setParameter("datumZauctovaniOd", transakceFiltr.datumZauctovaniOd);
                query.setParameter("datumZauctovaniDo", transakceFiltr.datumZauctovaniDo);
            }
            if (transakceFiltr.systemovyPopis != null) {
                if (transakceFiltr.systemovyPopis.length() != 0) {
                    query.setParameter("systemovyPopis",
                            "%" + transakceFiltr.systemovyPopis.toLowerCase().replace("_", "\\_").replace("%", "\\%")
                                    + "%");
                }
            }
            if (transakceFiltr.poznamka != null) {
                if (transakceFiltr.poznamka.length() != 0) {
                    query.setParameter("poznamka",
                            "%" + transakceFiltr.poznamka.toLowerCase().replace("_", "\\_").replace("%", "\\%") + "%");
                }
            }
            if (transakceFiltr.poznamka2 != null) {
                if (transakceFiltr.poznamka2.length() != 0) {
                    query.setParameter("poznamka2",
                            "%" + transakceFiltr.poznamka2.toLowerCase().replace("_", "\\_").replace("%", "\\%") + "%");
                }
            }
            if (transakceFiltr.zpravaAv != null) {
                if (transakceFiltr.zpravaAv.length() != 0) {
                    query.setParameter("zpravaAv",
                            "%" + transakceFiltr.zpravaAv.toLowerCase().replace("_", "\\_").replace("%", "\\%") + "%");
                }
            }
            if (transakceFiltr.storno != null) {
                if (transakceFiltr.storno.length() != 0) {
                    query.setParameter("storno",
                            "%" + transakceFiltr.storno.toLowerCase().replace("_", "\\_").replace("%", "\\%") + "%");
                }
            }
            // výsledek
            transakce = query.getResultList();
            // Reached only when the query succeeds; after an exception the manager is left
            // unclosed and the list stays null.
            em.close();
        } catch (PersistenceException ex) {
            DB.chyba("Nelze načíst seznam transakcí z databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
        }
        return transakce;
    }
    
    /** Uloží změny transakce do databáze.
     * @param transakce transakce k uložení do databáze
     */
    public static void uloz(Transakce transakce) {
        // Updates only nazevProtiuctu, poznamka, poznamka2, zpravaAv, systemovyPopis and
        // kategorie; amounts, symbols, dates, storno, oznaceni and the statement link keep their
        // stored values whatever the argument holds.
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            try {
                EntityTransaction t = em.getTransaction();
                try {
                    t.begin();
                    // The stored row is reloaded by the argument's id, so the argument must carry
                    // the id of an existing transaction; changes go onto this managed copy, not
                    // onto the argument.
                    Transakce trans = em.find(Transakce.class, transakce.transakceId);
                    trans.setNazevProtiuctu(transakce.getNazevProtiuctu());
                    trans.setPoznamka(transakce.getPoznamka());
                    trans.setPoznamka2(transakce.getPoznamka2());
                    trans.setZpravaAv(transakce.getZpravaAv());
                    trans.setSystemovyPopis(transakce.getSystemovyPopis());
                    if (transakce.getKategorie() != null) {
                        // merge returns a managed category instance; that instance, not the
                        // caller's detached object, must be linked so the commit stores the
                        // association.
                        Kategorie kategorie = em.merge(transakce.getKategorie());
                        // Keeps the category's in-memory list in step with the owning side;
                        // contains uses equals by transakceId, so the transaction is not added
                        // twice.
                        if (!kategorie.getTransakceList().contains(trans)) 
                            kategorie.getTransakceList().add(trans);                        
                        trans.setKategorie(kategorie);
                    } else {
                        trans.setKategorie(null);
                    }
                    // Commit flushes the changes to the managed transaction and category to the
                    // database.
                    t.commit();
                } finally {
                    // After a successful commit the transaction is no longer active, so this rolls
                    // back only when an exception left it open, and the exception then propagates
                    // to the outer catch.
                    if (t.isActive()) t.rollback();
                }
            } finally {
                // Closed in finally so the manager is released whether the commit succeeded or
                // failed.
                em.close();
            }
        } catch (PersistenceException ex) {
            // Failures are only reported; the caller receives no sign that saving failed.
            DB.chyba("Nelze uložit změny transakce do databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
        }
    }
    
    /** Smaže transakci z databáze.
     * @param transakceId identifikátor transakce k odstranění
     */
    public static void smaz(int transakceId) {
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            try {
                EntityTransaction t = em.getTransaction();
                try {
                    t.begin();
                    // remove needs a managed instance, so the row is loaded by id inside the same
                    // transaction first.
                    Transakce transakce = em.find(Transakce.class, transakceId);
                    em.remove(transakce);
                    t.commit();
                } finally {
                    // Same pattern as uloz: the rollback runs only if the commit was not reached.
                    if (t.isActive()) t.rollback();
                }
            } finally {
                em.close();
            }
        } catch (PersistenceException ex) {
            // As in uloz, a failed delete is reported and not rethrown.
            DB.chyba("Nelze smazat transakci z databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
        }
    }

    public Integer getTransakceId() {
        return transakceId;
    }

    /**
     * Normally left to the identity column; uloz and smaz use this id to find the stored row.
     */
    public void setTransakceId(Integer transakceId) {
        this.transakceId = transakceId;
    }

    public String getCisloProtiuctu() {
        return cisloProtiuctu;
    }

    public void setCisloProtiuctu(String cisloProtiuctu) {
        this.cisloProtiuctu = cisloProtiuctu;
    }

    public String getKodBanky() {
        return kodBanky;
    }

    public void setKodBanky(String kodBanky) {
        this.kodBanky = kodBanky;
    }

    public String getNazevProtiuctu() {
        return nazevProtiuctu;
    }

    public void setNazevProtiuctu(String nazevProtiuctu) {
        this.nazevProtiuctu = nazevProtiuctu;
    }

    public BigDecimal getCastka() {
        return castka;
    }

    public void setCastka(BigDecimal castka) {
        this.castka = castka;
    }

    public String getKodMeny() {
        return kodMeny;
    }

    public void setKodMeny(String kodMeny) {
        this.kodMeny = kodMeny;
    }

    public BigDecimal getOriginalniCastka() {
        return originalniCastka;
    }

    public void setOriginalniCastka(BigDecimal originalniCastka) {
        this.originalniCastka = originalniCastka;
    }

    public String getKodMenyProtiuctu() {
        return kodMenyProtiuctu;
    }

    public void setKodMenyProtiuctu(String kodMenyProtiuctu) {
        this.kodMenyProtiuctu = kodMenyProtiuctu;
    }

    public Long getVarSymb() {
        return varSymb;
    }

    public void setVarSymb(Long varSymb) {
        this.varSymb = varSymb;
    }

    public Long getVarSymb2() {
        return varSymb2;
    }

    public void setVarSymb2(Long varSymb2) {
        this.varSymb2 = varSymb2;
    }

    public Integer getKonstSymb() {
        return konstSymb;
    }

    public void setKonstSymb(Integer konstSymb) {
        this.konstSymb = konstSymb;
    }

    public Long getSpecSymb() {
        return specSymb;
    }

    public void setSpecSymb(Long specSymb) {
        this.specSymb = specSymb;
    }

    public Date getDatumSplatnosti() {
        return datumSplatnosti;
    }

    public void setDatumSplatnosti(Date datumSplatnosti) {
        this.datumSplatnosti = datumSplatnosti;
    }

    public Date getDatumZauctovani() {
        return datumZauctovani;
    }

    public void setDatumZauctovani(Date datumZauctovani) {
        this.datumZauctovani = datumZauctovani;
    }

    public String getPoznamka() {
        return poznamka;
    }

    public void setPoznamka(String poznamka) {
        this.poznamka = poznamka;
    }

    public String getPoznamka2() {
        return poznamka2;
    }

    public void setPoznamka2(String poznamka2) {
        this.poznamka2 = poznamka2;
    }

    public String getZpravaAv() {
        return zpravaAv;
    }

    public void setZpravaAv(String zpravaAv) {
        this.zpravaAv = zpravaAv;
    }

    public String getSystemovyPopis() {
        return systemovyPopis;
    }

    public void setSystemovyPopis(String systemovyPopis) {
        this.systemovyPopis = systemovyPopis;
    }

    public String getStorno() {
        return storno;
    }

    public void setStorno(String storno) {
        this.storno = storno;
    }

    public String getOznaceni() {
        return oznaceni;
    }

    public void setOznaceni(String oznaceni) {
        this.oznaceni = oznaceni;
    }

    public Vypis getVypis() {
        return vypis;
    }

    public void setVypis(Vypis vypis) {
        this.vypis = vypis;
    }

    public Kategorie getKategorie() {
        return kategorie;
    }

    /**
     * Sets only this owning side of the association; uloz updates the category's own transaction
     * list itself.
     */
    public void setKategorie(Kategorie kategorie) {
        this.kategorie = kategorie;
    }

    @Override
    public int hashCode() {
        // The hash comes only from the id, so every unsaved transaction (null id) hashes to 0, and
        // the hash changes once persisting assigns an id.
        int hash = 0;
        hash += (transakceId != null ? transakceId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Uses instanceof, so a subclass instance with the same id also compares equal.
        if (!(object instanceof Transakce)) {
            return false;
        }
        Transakce other = (Transakce) object;
        // Unequal when exactly this id is null while the other's is not, or when both ids exist
        // and differ. Two unsaved instances, both with null ids, fall through and count as equal,
        // and so do ids 5 and 5.
        if ((this.transakceId == null && other.transakceId != null) || (this.transakceId != null && !this.transakceId.equals(other.transakceId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the id, for example "Transakce[transakceId=42]", or "null" for an unsaved
        // transaction.
        return "Transakce[transakceId=" + transakceId + "]";
    }
}
