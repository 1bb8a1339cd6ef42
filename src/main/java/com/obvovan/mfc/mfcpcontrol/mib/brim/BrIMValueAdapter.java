/*
 * Turns the octet string read from a MIB object into a BrIMValueList of typed entries. read
 * fetches the bytes through its OctetStringReader and hands them to parseValues. parseValues walks
 * the entries, looks each id up in idFactoryMap, and lets the chosen LocalValueFactory constant
 * create, tag and parse the matching BrIMValue subclass over that entry's byte slice. A factory
 * constant that serves several ids carries its own id map and passes it to the value it creates.
 * Each key in such a map is one that idFactoryMap routes to that same constant. The lookup maps
 * are static and built once, when the classes initialize; an adapter adds only its reader.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;
import com.obvovan.mfc.mfcpcontrol.mib.MibReaders;
import com.obvovan.mfc.mfcpcontrol.mib.OidTarget;
import com.obvovan.mfc.mfcpcontrol.mib.ValueReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * An instance holds nothing but the reader, so bytes fetched some other way can go straight to the
 * static parseValues.
 */
public class BrIMValueAdapter implements ValueReader<BrIMValueList> {
    /**
     * Each constant overrides createInstance to pick a BrIMValue subclass, and all of them share
     * the parse method at the bottom of the enum.
     */
    private enum LocalValueFactory {
        /**
         * Has no body, so it uses the enum-level createInstance; idFactoryMap never names it in a
         * putAnd call.
         */
        Undefined,
        /**
         * Reached only by id 0, so its value needs no part map.
         */
        PageCounter {
            @Override
            PageCounterValue createInstance() {
                return new PageCounterValue();
            }
        },
        DrumCount {
            // Keys are exactly the ids idFactoryMap sends to DrumCount (17, 115, 116, 117, 126),
            // so an id added to one map belongs in the other too; for example, id 116 gives
            // Magenta. UNKNOWN goes to the constructor the same way Undefined does for
            // idFactoryMap.
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(17), CMYK.SingleDrum).putAnd(Integer.valueOf(115), CMYK.Cyan).putAnd(Integer.valueOf(116), CMYK.Magenta).putAnd(Integer.valueOf(117), CMYK.Yellow).putAnd(Integer.valueOf(126), CMYK.Black);

            @Override
            BrIMValue createInstance() {
                // Every value this creates receives the same map object, which was built once when
                // the enum initialized.
                return new DrumCountValue(this.ID2CMYK);
            }
        },
        TonerInk {
            // The colours start with Black at 49 here, while DrumCount starts with Cyan at 115, so
            // colour order can't be assumed across maps.
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(49), CMYK.Black).putAnd(Integer.valueOf(50), CMYK.Cyan).putAnd(Integer.valueOf(51), CMYK.Magenta).putAnd(Integer.valueOf(52), CMYK.Yellow);

            @Override
            BrIMValue createInstance() {
                return new TonerInkValue(this.ID2CMYK);
            }
        },
        Pfkit {
            // Called ID2CMYK like the others but holds PFKTYPE entries; besides 53 to 55 it covers
            // 100, 102 and 145, all routed to Pfkit in idFactoryMap.
            private final Id2EnumMap<PFKTYPE> ID2CMYK = new Id2EnumMap(PFKTYPE.UNKNOWN).putAnd(Integer.valueOf(53), PFKTYPE.PFKit1).putAnd(Integer.valueOf(54), PFKTYPE.PFKit2).putAnd(Integer.valueOf(55), PFKTYPE.PFKit3).putAnd(Integer.valueOf(100), PFKTYPE.PFKit4).putAnd(Integer.valueOf(102), PFKTYPE.PFKitMP).putAnd(Integer.valueOf(145), PFKTYPE.PFKit5);

            @Override
            BrIMValue createInstance() {
                return new PfKitValue(this.ID2CMYK);
            }
        },
        DrumLife {
            // Same shape as DrumCount's map, on ids 65, 121, 122, 123 and 128.
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(65), CMYK.SingleDrum).putAnd(Integer.valueOf(121), CMYK.Cyan).putAnd(Integer.valueOf(122), CMYK.Magenta).putAnd(Integer.valueOf(123), CMYK.Yellow).putAnd(Integer.valueOf(128), CMYK.Black);

            @Override
            BrIMValue createInstance() {
                return new DrumLifeValue(this.ID2CMYK);
            }
        },
        /**
         * This and every other constant without a map is reached by exactly one id in idFactoryMap
         * (81 here), so its value is built with no part map.
         */
        OilBottle {
            @Override
            OilBottleValue createInstance() {
                return new OilBottleValue();
            }
        },
        FCRoller {
            @Override
            FcRollerValue createInstance() {
                return new FcRollerValue();
            }
        },
        OPCbelt {
            @Override
            OpcBeltValue createInstance() {
                return new OpcBeltValue();
            }
        },
        FuserUnit {
            @Override
            FuserUnitValue createInstance() {
                return new FuserUnitValue();
            }
        },
        WasteTonerPack {
            @Override
            WasteTonerPackValue createInstance() {
                return new WasteTonerPackValue();
            }
        },
        Kkit {
            // The three Kkit ids are not consecutive: 86, 87 and then 97.
            private final Id2EnumMap<KKTYPE> ID2CMYK = new Id2EnumMap(KKTYPE.UNKNOWN).putAnd(Integer.valueOf(86), KKTYPE.Kkit120).putAnd(Integer.valueOf(87), KKTYPE.Kkit240).putAnd(Integer.valueOf(97), KKTYPE.Kkit60);

            @Override
            KkitValue createInstance() {
                return new KkitValue(this.ID2CMYK);
            }
        },
        TransferDrum {
            @Override
            TransferDrumValue createInstance() {
                return new TransferDrumValue();
            }
        },
        StackerFull {
            @Override
            StackerFullValue createInstance() {
                return new StackerFullValue();
            }
        },
        OilPad {
            @Override
            OilPadValue createInstance() {
                return new OilPadValue();
            }
        },
        ScanerUnit {
            @Override
            ScanerUnitValue createInstance() {
                return new ScanerUnitValue();
            }
        },
        DrumUnit {
            // Ids 99, 118, 119, 120 and 127, each also routed to DrumUnit in idFactoryMap.
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(99), CMYK.SingleDrum).putAnd(Integer.valueOf(118), CMYK.Cyan).putAnd(Integer.valueOf(119), CMYK.Magenta).putAnd(Integer.valueOf(120), CMYK.Yellow).putAnd(Integer.valueOf(127), CMYK.Black);

            @Override
            DrumUnitValue createInstance() {
                return new DrumUnitValue(this.ID2CMYK);
            }
        },
        TransferUnit {
            @Override
            TransferUnitValue createInstance() {
                return new TransferUnitValue();
            }
        },
        LaserUnit {
            @Override
            LaserUnitValue createInstance() {
                return new LaserUnitValue();
            }
        },
        BeltUnit {
            @Override
            BeltUnitValue createInstance() {
                return new BeltUnitValue();
            }
        },
        BeltLife {
            @Override
            BeltLifeValue createInstance() {
                return new BeltLifeValue();
            }
        },
        FuserLife {
            @Override
            FuserLifeValue createInstance() {
                return new FuserLifeValue();
            }
        },
        LaserLife {
            @Override
            LaserLifeValue createInstance() {
                return new LaserLifeValue();
            }
        },
        PFLife {
            // Six ids, 108, 109, 110, 124, 125 and 144; PfLifeValue then divides the parsed
            // percent by 100.
            private final Id2EnumMap<PFLTYPE> ID2CMYK = new Id2EnumMap(PFLTYPE.UNKNOWN).putAnd(Integer.valueOf(108), PFLTYPE.PFMpLife).putAnd(Integer.valueOf(109), PFLTYPE.PF1Life).putAnd(Integer.valueOf(110), PFLTYPE.PF2Life).putAnd(Integer.valueOf(124), PFLTYPE.PF3Life).putAnd(Integer.valueOf(125), PFLTYPE.PF4Life).putAnd(Integer.valueOf(144), PFLTYPE.PF5Life);

            @Override
            PfLifeValue createInstance() {
                return new PfLifeValue(this.ID2CMYK);
            }
        },
        TonerInkLifeMPS {
            // TonerInkLifeMpsValue extends TonerInkLifeValue, so ids 111 to 114 share
            // TonerInkLife's parsing and then divide the percent by 100.
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(111), CMYK.Black).putAnd(Integer.valueOf(112), CMYK.Cyan).putAnd(Integer.valueOf(113), CMYK.Magenta).putAnd(Integer.valueOf(114), CMYK.Yellow);

            @Override
            TonerInkLifeMpsValue createInstance() {
                return new TonerInkLifeMpsValue(this.ID2CMYK);
            }
        },
        TonerInkLife {
            // Ids 129 to 132; unlike the MPS entries, the percent is kept as parsed.
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(129), CMYK.Black).putAnd(Integer.valueOf(130), CMYK.Cyan).putAnd(Integer.valueOf(131), CMYK.Magenta).putAnd(Integer.valueOf(132), CMYK.Yellow);

            @Override
            TonerInkLifeValue createInstance() {
                return new TonerInkLifeValue(this.ID2CMYK);
            }
        },
        /**
         * Single id 133; WasteTonerInkValue divides its parsed percent by 100.
         */
        WasteTonerInk {
            @Override
            WasteTonerInkValue createInstance() {
                return new WasteTonerInkValue();
            }
        },
        TonerInkLowLevel {
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(134), CMYK.Black).putAnd(Integer.valueOf(135), CMYK.Cyan).putAnd(Integer.valueOf(136), CMYK.Magenta).putAnd(Integer.valueOf(137), CMYK.Yellow);

            @Override
            TonerInkLowLevelValue createInstance() {
                return new TonerInkLowLevelValue(this.ID2CMYK);
            }
        },
        CartridgeLife {
            // This map and the colour maps after it each use four consecutive ids in Black, Cyan,
            // Magenta, Yellow order, from 165 to 168 here up to 208 to 211 for CartridgeLifeSub.
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(165), CMYK.Black).putAnd(Integer.valueOf(166), CMYK.Cyan).putAnd(Integer.valueOf(167), CMYK.Magenta).putAnd(Integer.valueOf(168), CMYK.Yellow);

            @Override
            BrIMValue createInstance() {
                // The class of this package is named in full; inside this enum, CartridgeLife is
                // also the name of this constant.
                return new com.obvovan.mfc.mfcpcontrol.mib.brim.CartridgeLife(this.ID2CMYK);
            }
        },
        SubTankLife {
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(169), CMYK.Black).putAnd(Integer.valueOf(170), CMYK.Cyan).putAnd(Integer.valueOf(171), CMYK.Magenta).putAnd(Integer.valueOf(172), CMYK.Yellow);

            @Override
            BrIMValue createInstance() {
                return new SubTankLifeValue(this.ID2CMYK);
            }
        },
        ISOLifePageCount {
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(176), CMYK.Black).putAnd(Integer.valueOf(177), CMYK.Cyan).putAnd(Integer.valueOf(178), CMYK.Magenta).putAnd(Integer.valueOf(179), CMYK.Yellow);

            @Override
            BrIMValue createInstance() {
                return new IsoLifePageCount(this.ID2CMYK);
            }
        },
        CoverageLifePageCount {
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(180), CMYK.Black).putAnd(Integer.valueOf(181), CMYK.Cyan).putAnd(Integer.valueOf(182), CMYK.Magenta).putAnd(Integer.valueOf(183), CMYK.Yellow);

            @Override
            BrIMValue createInstance() {
                return new CoverageLifePageCount(this.ID2CMYK);
            }
        },
        ISOCartridgeMaxPageCount {
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(184), CMYK.Black).putAnd(Integer.valueOf(185), CMYK.Cyan).putAnd(Integer.valueOf(186), CMYK.Magenta).putAnd(Integer.valueOf(187), CMYK.Yellow);

            @Override
            BrIMValue createInstance() {
                return new IsoCartridgeMaxPageCount(this.ID2CMYK);
            }
        },
        CoverageCartridgeMaxPageCount {
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(188), CMYK.Black).putAnd(Integer.valueOf(189), CMYK.Cyan).putAnd(Integer.valueOf(190), CMYK.Magenta).putAnd(Integer.valueOf(191), CMYK.Yellow);

            @Override
            BrIMValue createInstance() {
                return new CoverageCartridgeMaxPageCount(this.ID2CMYK);
            }
        },
        CartridgeLifeSub {
            private final Id2EnumMap<CMYK> ID2CMYK = new Id2EnumMap(CMYK.UNKNOWN).putAnd(Integer.valueOf(208), CMYK.Black).putAnd(Integer.valueOf(209), CMYK.Cyan).putAnd(Integer.valueOf(210), CMYK.Magenta).putAnd(Integer.valueOf(211), CMYK.Yellow);

            @Override
            BrIMValue createInstance() {
                return new CartridgeLifeSubValue(this.ID2CMYK);
            }
        };

        /**
         * Reached only through Undefined, since every other constant overrides it.
         */
        BrIMValue createInstance() {
            return new BytesValue();
        }

        /**
         * A new value is created for each entry, so no parsed state carries over between entries.
         * The id and the display flag are set before value.parse runs, so they are in place when
         * it does.
         */
        BrIMValue parse(BrIMValueList owner, int id, boolean flag, ByteBuffer buffer) {
            BrIMValue value = createInstance();
            value.setId(id);
            value.setCanDisplay(flag);
            // The list being built is passed along with the entry's slice, whose position is at
            // the first value byte; the method returns whatever value.parse returns.
            return value.parse(owner, buffer);
        }
    }

    /**
     * Maps each entry id to its factory; unmapped ids return Undefined and are decoded as
     * BytesValue. Several ids share one factory, whose part map then tells them apart.
     */
    private static final Id2EnumMap<LocalValueFactory> idFactoryMap = new Id2EnumMap(LocalValueFactory.Undefined).putAnd(Integer.valueOf(0), LocalValueFactory.PageCounter).putAnd(Integer.valueOf(17), LocalValueFactory.DrumCount).putAnd(Integer.valueOf(49), LocalValueFactory.TonerInk).putAnd(Integer.valueOf(50), LocalValueFactory.TonerInk).putAnd(Integer.valueOf(51), LocalValueFactory.TonerInk).putAnd(Integer.valueOf(52), LocalValueFactory.TonerInk).putAnd(Integer.valueOf(53), LocalValueFactory.Pfkit).putAnd(Integer.valueOf(54), LocalValueFactory.Pfkit).putAnd(Integer.valueOf(55), LocalValueFactory.Pfkit).putAnd(Integer.valueOf(65), LocalValueFactory.DrumLife).putAnd(Integer.valueOf(81), LocalValueFactory.OilBottle).putAnd(Integer.valueOf(82), LocalValueFactory.FCRoller).putAnd(Integer.valueOf(83), LocalValueFactory.OPCbelt).putAnd(Integer.valueOf(84), LocalValueFactory.FuserUnit).putAnd(Integer.valueOf(85), LocalValueFactory.WasteTonerPack).putAnd(Integer.valueOf(86), LocalValueFactory.Kkit).putAnd(Integer.valueOf(87), LocalValueFactory.Kkit).putAnd(Integer.valueOf(88), LocalValueFactory.TransferDrum).putAnd(Integer.valueOf(89), LocalValueFactory.StackerFull).putAnd(Integer.valueOf(96), LocalValueFactory.OilPad).putAnd(Integer.valueOf(97), LocalValueFactory.Kkit).putAnd(Integer.valueOf(98), LocalValueFactory.ScanerUnit).putAnd(Integer.valueOf(99), LocalValueFactory.DrumUnit).putAnd(Integer.valueOf(100), LocalValueFactory.Pfkit).putAnd(Integer.valueOf(101), LocalValueFactory.TransferUnit).putAnd(Integer.valueOf(102), LocalValueFactory.Pfkit).putAnd(Integer.valueOf(103), LocalValueFactory.LaserUnit).putAnd(Integer.valueOf(104), LocalValueFactory.BeltUnit).putAnd(Integer.valueOf(105), LocalValueFactory.BeltLife).putAnd(Integer.valueOf(106), LocalValueFactory.FuserLife).putAnd(Integer.valueOf(107), LocalValueFactory.LaserLife).putAnd(Integer.valueOf(108), LocalValueFactory.PFLife).putAnd(Integer.valueOf(109), LocalValueFactory.PFLife).putAnd(Integer.valueOf(110), LocalValueFactory.PFLife).putAnd(Integer.valueOf(111), LocalValueFactory.TonerInkLifeMPS).putAnd(Integer.valueOf(112), LocalValueFactory.TonerInkLifeMPS).putAnd(Integer.valueOf(113), LocalValueFactory.TonerInkLifeMPS).putAnd(Integer.valueOf(114), LocalValueFactory.TonerInkLifeMPS).putAnd(Integer.valueOf(115), LocalValueFactory.DrumCount).putAnd(Integer.valueOf(116), LocalValueFactory.DrumCount).putAnd(Integer.valueOf(117), LocalValueFactory.DrumCount).putAnd(Integer.valueOf(118), LocalValueFactory.DrumUnit).putAnd(Integer.valueOf(119), LocalValueFactory.DrumUnit).putAnd(Integer.valueOf(120), LocalValueFactory.DrumUnit).putAnd(Integer.valueOf(121), LocalValueFactory.DrumLife).putAnd(Integer.valueOf(122), LocalValueFactory.DrumLife).putAnd(Integer.valueOf(123), LocalValueFactory.DrumLife).putAnd(Integer.valueOf(124), LocalValueFactory.PFLife).putAnd(Integer.valueOf(125), LocalValueFactory.PFLife).putAnd(Integer.valueOf(126), LocalValueFactory.DrumCount).putAnd(Integer.valueOf(127), LocalValueFactory.DrumUnit).putAnd(Integer.valueOf(128), LocalValueFactory.DrumLife).putAnd(Integer.valueOf(129), LocalValueFactory.TonerInkLife).putAnd(Integer.valueOf(130), LocalValueFactory.TonerInkLife).putAnd(Integer.valueOf(131), LocalValueFactory.TonerInkLife).putAnd(Integer.valueOf(132), LocalValueFactory.TonerInkLife).putAnd(Integer.valueOf(133), LocalValueFactory.WasteTonerInk).putAnd(Integer.valueOf(134), LocalValueFactory.TonerInkLowLevel).putAnd(Integer.valueOf(135), LocalValueFactory.TonerInkLowLevel).putAnd(Integer.valueOf(136), LocalValueFactory.TonerInkLowLevel).putAnd(Integer.valueOf(137), LocalValueFactory.TonerInkLowLevel).putAnd(Integer.valueOf(144), LocalValueFactory.PFLife).putAnd(Integer.valueOf(145), LocalValueFactory.Pfkit).putAnd(Integer.valueOf(165), LocalValueFactory.CartridgeLife).putAnd(Integer.valueOf(166), LocalValueFactory.CartridgeLife).putAnd(Integer.valueOf(167), LocalValueFactory.CartridgeLife).putAnd(Integer.valueOf(168), LocalValueFactory.CartridgeLife).putAnd(Integer.valueOf(169), LocalValueFactory.SubTankLife).putAnd(Integer.valueOf(170), LocalValueFactory.SubTankLife).putAnd(Integer.valueOf(171), LocalValueFactory.SubTankLife).putAnd(Integer.valueOf(172), LocalValueFactory.SubTankLife).putAnd(Integer.valueOf(176), LocalValueFactory.ISOLifePageCount).putAnd(Integer.valueOf(177), LocalValueFactory.ISOLifePageCount).putAnd(Integer.valueOf(178), LocalValueFactory.ISOLifePageCount).putAnd(Integer.valueOf(179), LocalValueFactory.ISOLifePageCount).putAnd(Integer.valueOf(180), LocalValueFactory.CoverageLifePageCount).putAnd(Integer.valueOf(181), LocalValueFactory.CoverageLifePageCount).putAnd(Integer.valueOf(182), LocalValueFactory.CoverageLifePageCount).putAnd(Integer.valueOf(183), LocalValueFactory.CoverageLifePageCount).putAnd(Integer.valueOf(184), LocalValueFactory.ISOCartridgeMaxPageCount).putAnd(Integer.valueOf(185), LocalValueFactory.ISOCartridgeMaxPageCount).putAnd(Integer.valueOf(186), LocalValueFactory.ISOCartridgeMaxPageCount).putAnd(Integer.valueOf(187), LocalValueFactory.ISOCartridgeMaxPageCount).putAnd(Integer.valueOf(188), LocalValueFactory.CoverageCartridgeMaxPageCount).putAnd(Integer.valueOf(189), LocalValueFactory.CoverageCartridgeMaxPageCount).putAnd(Integer.valueOf(190), LocalValueFactory.CoverageCartridgeMaxPageCount).putAnd(Integer.valueOf(191), LocalValueFactory.CoverageCartridgeMaxPageCount).putAnd(Integer.valueOf(208), LocalValueFactory.CartridgeLifeSub).putAnd(Integer.valueOf(209), LocalValueFactory.CartridgeLifeSub).putAnd(Integer.valueOf(210), LocalValueFactory.CartridgeLifeSub).putAnd(Integer.valueOf(211), LocalValueFactory.CartridgeLifeSub);
    /**
     * Set once by a constructor and used by every read call.
     */
    private final MibReaders.OctetStringReader valueReader;

    /**
     * Static, so it works on any byte array. An empty array gives an empty list, and bytes that
     * run out without a 255 id return the entries parsed so far. A RuntimeException from reading
     * past the end, from a slice longer than the bytes left, or from a value's own parse comes
     * back as MibControlException with that exception as its cause.
     */
    public static BrIMValueList parseValues(byte[] octets) throws MibControlException {
        // A null array fails here, before the try, so its NullPointerException reaches the caller
        // unwrapped.
        ByteBuffer buffer = ByteBuffer.wrap(octets);
        // The list is given the full source octets as well as the entries added below.
        BrIMValueList owner = new BrIMValueList(octets);
        try {
            // Each entry: id byte, flag byte, length byte, then the value bytes; id 255 ends the list.
            while (buffer.hasRemaining()) {
                // Masking with 255 reads the byte unsigned, so 0xFF gives 255 rather than -1, and
                // ids from 128 to 211 in the maps can match.
                int id = buffer.get() & 255;
                // Anything after the end marker is left unread.
                if (id == 255) {
                    break;
                }
                // Any nonzero flag byte, negative ones included, becomes true at the add below. An
                // id as the very last byte makes this read throw BufferUnderflowException, which
                // the catch wraps.
                byte bFlag = buffer.get();
                // Also read unsigned, so a value is 0 to 255 bytes long; a length of 0 gives an
                // empty slice.
                int len = buffer.get() & 255;
                // The slice shares the backing array, with its position at the current offset and
                // its limit at that offset plus len, so the value's parser sees only this entry.
                // Fewer than len bytes left makes wrap throw IndexOutOfBoundsException. Example:
                // bytes 11 01 02 AA BB FF give id 17 (DrumCount), flag true and length 2, with a
                // slice over offsets 3 and 4. The outer position then moves to 5, where 255 ends
                // the loop.
                ByteBuffer data = ByteBuffer.wrap(buffer.array(), buffer.position(), len);
                // Keeps the slice in the outer buffer's byte order, which wrap leaves big-endian.
                // The next statement moves the outer buffer past the value bytes so the following
                // read is the next entry's id; the cast makes that call bind to
                // Buffer.position(int).
                data.order(buffer.order());
                ((Buffer) buffer).position(buffer.position() + len);
                // Entries are added in byte order, and a repeated id is parsed and added again.
                owner.add(idFactoryMap.get(id).parse(owner, id, bFlag != 0, data));
            }
            return owner;
        } catch (RuntimeException e) {
            // The original exception stays attached as the cause, so the failing read or value
            // class shows in its stack trace.
            throw new MibControlException(BrIMValueAdapter.class.getSimpleName() + ":unknown err", e);
        }
    }

    /**
     * The reader is stored as given and called on every read.
     */
    public BrIMValueAdapter(MibReaders.OctetStringReader reader) {
        this.valueReader = reader;
    }

    /**
     * Each adapter built this way gets a new OctetStringReader of its own.
     */
    public BrIMValueAdapter() {
        this(new MibReaders.OctetStringReader());
    }

    /**
     * Fetches the octet string at oid through port and then parses it; a MibControlException from
     * either step reaches the caller.
     */
    @Override
    public BrIMValueList read(MibPortAdapter port, OidTarget oid) throws MibControlException {
        return parseValues(this.valueReader.read(port, oid));
    }
}
