/*
 * Handles sequence strings made of a header "@n:" followed by pairs of a field character and a
 * piece character. The helpers validate a sequence and replay its pairs onto a 10x10 BoardState or
 * a 50-character array. They also find the longest prefix that ends in a start position. The
 * header "@0:" means an empty board and any other number the standard start. Every public
 * converter checks isWellFormedSequence first, so the loops can read characters in pairs without
 * bounds checks.
 */
package ebs.plugins.input.dgt.boco;

import ebs.util.DraughtsUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org10x10.dam.game.BoardState;

/**
 * Utility for working with boco sequences, and converting them into other forms, such as
 * char arrays or BoardState objects.
 * 
 */
public class DGTSequenceUtil {

    public static String strip(String sequence, String prefix) {
        // returns sequence without prefix, or null if sequence does not start with prefix
        if (sequence != null && sequence.startsWith(prefix)) {
            return sequence.substring(prefix.length());
        }
        return null;
    }

    // returns the prefix of seq that ends at and includes the last start position
    public static String computeLastStartPositionPrefix(String seq) throws IllFormedSequenceException {
        // Ill-formed input throws, so a null result means only that no start position was ever
        // reached.
        if (!isWellFormedSequence(seq)) {
            throw new IllFormedSequenceException(seq);
        }
        BoardState bs = new BoardState(10, 10);
        if (!seq.substring(0, 3).equals("@0:")) {
            bs.setBegin();
        }
        int startIndex = seq.indexOf(':') + 1; // index of the first character after the prefix
        // If the header's position already counts as a begin state, last points at the ':' and the
        // header alone is returned when no later state matches, e.g. "@1:" for "@1:" followed by
        // pairs.
        int last = DraughtsUtil.isBeginState(bs) ? startIndex - 1 : -1; // the header's own position counts
        char[] chars = seq.toCharArray();
        // Each step applies one field/piece pair; the regex guarantees an even count after the
        // header, so chars[i + 1] is in range.
        for (int i = startIndex; i < chars.length; i += 2) {
            int field = convertFieldNumber(chars[i]);
            int piece = 0;
            switch (chars[i + 1]) {
                case whiteKing:
                    piece = 3;
                    break;
                case whitePiece:
                    piece = 1;
                    break;
                case blackKing:
                    piece = 4;
                    break;
                case blackPiece:
                    piece = 2;
                    break;
                case emptyField:
                    piece = 0;
                    break;
                default: // should not happen
                    throw new IllFormedSequenceException("Sequence contains illegal characters ", seq);
            }
            bs.setPiece(field, piece);
            // last records the piece character of the pair that produced a begin state, so the
            // returned substring ends just after that pair; for a match after the pair at indices
            // 5 and 6 it is seq.substring(0, 7).
            if (DraughtsUtil.isBeginState(bs)) {
                last = i + 1; // position of last character that is still a part of the prefix
            }
        }
        if (last == -1) {
            return null;
        } else {
            return seq.substring(0, last + 1);
        }
    }

    /**
     * Uppercase letters are men and lowercase letters kings, with 'P' white and 'B' black; in
     * BoardState codes these are white man 1, black man 2, white king 3 and black king 4, with 0
     * for empty.
     */
    public final static char whitePiece = 'P';
    public final static char blackPiece = 'B';
    public final static char whiteKing = 'p';
    public final static char blackKing = 'b';
    public final static char emptyField = '_';

    /**
     * Digits map to 1..10, 'A'..'Z' to 11..36 and 'a' upwards to 37 onwards, and the result is
     * mirrored as 51 minus that. So '0' gives field 50, 'A' gives 40, 'a' gives 14 and 'n' gives
     * 1.
     */
    public static int convertFieldNumber(int character) {
        int result;
        if (character >= 'a') {
            result = character - 'a' + 37;
        } else if (character >= 'A') {
            result = character - 'A' + 11;
        } else {
            result = character - '0' + 1;
        }
        return (51 - result);
    }

    public static boolean isWellFormedSequence(String s) {
        // matches sequences of the form @dim:xyxy..., where dim is a number,
        // x is any character and y is a piece character.
        // Final result is (@\d+:(.[PBpb_])*) where . is any character.
        String allPieces = "PBpb_";
        // The whole string must match: "@1:" with no pairs is well formed and null is not, and the
        // field character may be anything except a line terminator.
        return s != null && s.matches("@\\d+:(.[" + allPieces + "])*");
    }

    /**
     * Replays every pair onto a fresh 10x10 board, so later pairs for the same field overwrite
     * earlier ones. A piece character outside the switch is logged and leaves piece 0.
     */
    public static BoardState endPositionAsBoardState(String seq) throws IllFormedSequenceException {
        if (!isWellFormedSequence(seq)) {
            throw new IllFormedSequenceException(seq);
        }
        BoardState bs = new BoardState(10, 10);
        if (!seq.substring(0, 3).equals("@0:")) {
            bs.setBegin();
        }
        seq = seq.substring(seq.indexOf(':') + 1);
        char[] chars = seq.toCharArray();
        for (int i = 0; i < chars.length; i += 2) {
            int field = convertFieldNumber(chars[i]);
            int piece = 0;
            switch (chars[i + 1]) {
                case whiteKing:
                    piece = 3;
                    break;
                case whitePiece:
                    piece = 1;
                    break;
                case blackKing:
                    piece = 4;
                    break;
                case blackPiece:
                    piece = 2;
                    break;
                case emptyField:
                    piece = 0;
                    break;
                default:
                    Logger.getLogger(DGTSequenceUtil.class.getName()).log(Level.SEVERE, "unknown piece {0}", chars[i + 1]);
            }
            bs.setPiece(field, piece);
        }
        return bs;
    }

    // prefix "@0:" denotes an empty start position, any other prefix the standard start position.
    // a total of 50 chars is returned.
    public static char[] endPositionAsCharArray(String seq) throws IllFormedSequenceException {
        if (!isWellFormedSequence(seq)) {
            throw new IllFormedSequenceException(seq);
        }

        char[] result = new char[50];

        // reset result to boardposition with no pieces
        for (int i = 0; i < 50; i++) {
            result[i] = emptyField;
        }

        // First, modify result to start position as specified by the prefix
        if (!seq.substring(0, 3).equals("@0:")) {
            // Indices are field minus one, so fields 1 to 20 get black men and fields 31 to 50
            // white men.
            for (int i = 0; i < 20; i++) {
                result[i] = DGTSequenceUtil.blackPiece;
            }
            for (int i = 30; i < 50; i++) {
                result[i] = DGTSequenceUtil.whitePiece;
            }
        }

        // Second, modify result as specified by the move sequence
        seq = seq.substring(seq.indexOf(':') + 1);
        char[] chars = seq.toCharArray();
        for (int i = 0; i < chars.length; i += 2) {
            int field = convertFieldNumber(chars[i]);
            // The piece character is copied verbatim, and a later pair for the same field
            // overwrites an earlier one.
            result[field - 1] = seq.charAt(i + 1);
        }

        return result;
    }

    /**
     * Parses a fixed sequence and prints its end position to standard error.
     */
    public static void main(String[] argv) {
        String test = "@1:RPVPV_R_RPR_SPjPePZPUPS_aPVPSPRPkPfPS_bPlPWPgPcP4B3b3BmP9BEBJBXPDBR_8B2BhP0BRP5BdPMPM_ABFBRpR_6BGBnPiP1BIBHBCBYP6_1_6B1BBB7BBbB_BB4b1b1B2b2B4BE_EB8_8BW_SPI_MBY_TPJ_OBT_NPD_IBd_YPI_N_Y_NP9_DBi_dPE_JBNpN_EPJ_ObO_X_OPMbM_iBd_SpS_D_IBh_dPd_hPEpE_O_YPdpdPXpXPWPi_EBJbJBDBiP9BU_PPF_KBA_FB6_ABa_UPV_RPH_LBX_SPI_NBj_jPMBR_IPM_DbD_MbMBI_M_c_TPS_9_DBd_XPC_IBI_MBT_OPX_TP7_CBh_cPC_IBi_dP8_CBc_XP3_8Bg_1_7BcPm_gPJ_n_iP4_9BX_SPM_XBS_dpd_SpSPS_JPN_XbX_EbE_NbNBJ_VPV_MBe_aPB_HBj_eP6B6_BBRPM_VBR_a_RPV_9_EBe_aPF_U_0_6Bk_ePH_MBi_dPM_VBR_b_FPK_VbV_D_JBO_DPD_MPI_JbJ_C_HBT_IPN_H_SBS_bBb_kBf_WpW_MpM_kbZ_UPk_ZbZ_CbC_TbI_UpU_epe_Y_NPT_8_DBd_XP7_CBc_WPC_IBN_CPI_B_HBC_LPH_CbC_G_TBX_W_RPR_L_g_cPD_MBl_gPE_NBg_bPN_SBa_VPM_RBV_OPT_S_RbR_6_BBF_HPB_AbA_2_7BP_KP5_ABK_FPA_GBH_BP7_CBB_KPG_C_IBO_I_NBSPN_";
        try {
            BoardState bs = endPositionAsBoardState(test);
            System.err.println(bs.toString());
        } catch (IllFormedSequenceException e) {
            e.printStackTrace();
        }

    }
}
