/*
 * Holds fixed code pages that pair a tag number with a one-byte WBXML token, and translates
 * between the two in either direction. getTagTable picks the page array by number, and encodeTag
 * and decodeTag then scan that array linearly. Because of the linear scan, the order of entries
 * has no effect except that the first match wins. Page numbers 5 and 13 have no array, so any
 * lookup on them, like any miss, returns zero. All arrays are static and are only read.
 */
package com.vallevel.sync.client.engine.parser;

/**
 * Every token in these pages starts at 5, since WBXML reserves the single-byte values 0x00 to 0x04
 * for global tokens such as page switch, end and inline string, which the parser handles before
 * any page lookup.
 */
public class SYNCMLENUM$TagTable {

	// The default table
	private static TTagParam[] tagPage0 = new TTagParam[]{
		
		new TTagParam(0x1, (byte) 5),
		
		new TTagParam(0x2, (byte) 0x6),
		new TTagParam(0x3, (byte) 0x7),
		new TTagParam(0x4, (byte) 0x8),
		new TTagParam(0x6, (byte) 0x9),
		new TTagParam(0x7, (byte) 0xA),
		new TTagParam(0x8, (byte) 0xB),
		new TTagParam(0x9, (byte) 0xC),
		new TTagParam(0xA, (byte) 0xD),
		new TTagParam(0xB, (byte) 0xE),
		new TTagParam(0xC, (byte) 0xF),
		new TTagParam(0xD, (byte) 0x10),
		new TTagParam(0xE, (byte) 0x11),
		new TTagParam(0xF, (byte) 0x12),
		new TTagParam(0x10, (byte) 0x13),
		new TTagParam(0x11, (byte) 0x14),
		new TTagParam(0x12, (byte) 0x15),
		new TTagParam(0x13,(byte) 0x16),
		new TTagParam(0x14, (byte) 0x17),
		new TTagParam(0x15, (byte) 0x18),
		new TTagParam(0x16, (byte) 0x19),
		new TTagParam(0x17, (byte) 0x1A),
		new TTagParam(0x18, (byte) 0x1B),
		new TTagParam(0x19, (byte) 0x1C),
		new TTagParam(0x1A, (byte) 0x1D),
		new TTagParam(0x1B, (byte) 0x1E),
		new TTagParam(0x1C, (byte) 0x1F),
		new TTagParam(0x1D, (byte) 0x20),
		new TTagParam(0x1E, (byte) 0x21),
		new TTagParam(0x1F, (byte) 0x22),
		new TTagParam(0x20, (byte) 0x23),
		new TTagParam(0x21, (byte) 0x24),
		new TTagParam(0x23, (byte) 0x25),
		new TTagParam(0x24, (byte) 0x26),
		new TTagParam(0x25, (byte) 0x27),
		new TTagParam(0x26, (byte) 0x28),
		new TTagParam(0x27, (byte) 0x29),
		new TTagParam(0x28, (byte) 0x2A),
		new TTagParam(0x29, (byte) 0x2B),
		new TTagParam(0x2A, (byte) 0x2C),
		new TTagParam(0x2B, (byte) 0x2D),
		new TTagParam(0x2D, (byte) 0x2E),
		new TTagParam(0x2E, (byte) 0x2F),
		new TTagParam(0x2F, (byte) 0x31),
		new TTagParam(0x30, (byte) 0x32),
		
		
		new TTagParam(0x64, (byte) 0x33),
		new TTagParam(0x65, (byte) 0x34),
		new TTagParam(0x7B, (byte) 0x35),
		new TTagParam(0x6A, (byte) 0x36),
		new TTagParam(0x6B, (byte) 0x37),
		new TTagParam(0x7A, (byte) 0x38),
		
		new TTagParam(0x77, (byte) 0x39),
		new TTagParam(0x78, (byte) 0x3A),
		new TTagParam(0x79, (byte) 0x3B)

		
	};
	
	
	
	
	/**
	 * Page 1: tags 0x31 to 0x40 take consecutive tokens 5 to 20, and the last two entries continue
	 * with 0x15 and 0x16, so every token in this page is distinct.
	 */
	private static TTagParam[] tagPage1 = new TTagParam[]{

		new TTagParam(0x31, (byte) 5),

		new TTagParam(0x32, (byte) 6),
		new TTagParam(0x33, (byte) 7),
		new TTagParam(0x34, (byte) 8),
		new TTagParam(0x35, (byte) 9),
		new TTagParam(0x36, (byte) 10),
		new TTagParam(0x37, (byte) 11),
		new TTagParam(0x38, (byte) 12),
		new TTagParam(0x39, (byte) 13),
		new TTagParam(0x3A, (byte) 14),
		new TTagParam(0x3B, (byte) 15),
		new TTagParam(0x3C, (byte) 16),
		new TTagParam(0x3D, (byte) 17),
		new TTagParam(0x3E, (byte) 18),
		new TTagParam(0x3F, (byte) 19),
		new TTagParam(0x40, (byte) 20),
		
		new TTagParam(0x66, (byte) 0x15),
		new TTagParam(0x6C, (byte) 0x16)
	};

	
	
	/**
	 * Page 2: tags 0x41 to 0x63 map to tokens 5 to 39; later tags skip around but their tokens
	 * keep rising from 0x28, and the last two entries list the larger tag first, which the linear
	 * scan does not mind.
	 */
	private static TTagParam[] tagPage2 = new TTagParam[]{

		new TTagParam(0x41, (byte) 5),

		new TTagParam(0x42, (byte) 6),
		new TTagParam(0x43, (byte) 7),
		new TTagParam(0x44, (byte) 8),
		new TTagParam(0x45, (byte) 9),
		new TTagParam(0x46, (byte) 10),
		new TTagParam(0x47, (byte) 11),
		new TTagParam(0x48, (byte) 12),
		new TTagParam(0x49, (byte) 13),
		new TTagParam(0x4A, (byte) 14),
		new TTagParam(0x4B, (byte) 15),
		new TTagParam(0x4C, (byte) 16),
		new TTagParam(0x4D, (byte) 17),
		new TTagParam(0x4E, (byte) 18),
		new TTagParam(0x4F, (byte) 19),
		new TTagParam(0x50, (byte) 20),
		new TTagParam(0x51, (byte) 21),
		new TTagParam(0x52, (byte) 22),
		new TTagParam(0x53, (byte) 23),
		new TTagParam(0x54, (byte) 24),
		new TTagParam(0x55, (byte) 25),
		new TTagParam(0x56, (byte) 26),
		new TTagParam(0x57, (byte) 27),
		new TTagParam(0x58, (byte) 28),
		new TTagParam(0x59, (byte) 29),
		new TTagParam(0x5A, (byte) 30),
		new TTagParam(0x5B, (byte) 31),
		new TTagParam(0x5C, (byte) 32),
		new TTagParam(0x5D, (byte) 33),
		new TTagParam(0x5E, (byte) 34),
		new TTagParam(0x5F, (byte) 35),
		new TTagParam(0x60, (byte) 36),
		new TTagParam(0x61, (byte) 37),
		new TTagParam(0x62, (byte) 38),
		new TTagParam(0x63, (byte) 39),

		new TTagParam(0x67, (byte) 0x28),
		new TTagParam(0x68, (byte) 0x29),
		new TTagParam(0x69, (byte) 0x2A),
		new TTagParam(0x6D, (byte) 0x2B),
		new TTagParam(0x6E, (byte) 0x2C),
		new TTagParam(0x6F, (byte) 0x2D),
		new TTagParam(0x71, (byte) 0x2E),
		new TTagParam(0x72, (byte) 0x30),
		new TTagParam(0x73, (byte) 0x31),
		new TTagParam(0x74, (byte) 0x32),
		new TTagParam(0x75, (byte) 0x33),
		new TTagParam(0x76, (byte) 0x34),
		
		new TTagParam(0x108, (byte) 0x3E),
		new TTagParam(0xF1, (byte) 0x3F),
		
		};



	/**
	 * Page 3: tokens are not fully consecutive, so token 11 and tokens 26 and 27 decode to zero
	 * here; for example decodeTag(3, 12) finds the entry for tag 0x83 and returns 0x83.
	 */
	private static TTagParam[] tagPage3 = new TTagParam[]{

		new TTagParam(0x7C, (byte) 5),

		new TTagParam(0x7D, (byte) 6),
		new TTagParam(0x7E, (byte) 7),
		new TTagParam(0x7F, (byte) 8),
		new TTagParam(0x80, (byte) 9),
		new TTagParam(0x81, (byte) 10),
		new TTagParam(0x83, (byte) 12),
		new TTagParam(0x84, (byte) 13),
		new TTagParam(0x85, (byte) 14),
		new TTagParam(0x86, (byte) 15),
		new TTagParam(0x87, (byte) 16),
		new TTagParam(0x88, (byte) 17),
		new TTagParam(0x89, (byte) 18),
		new TTagParam(0x8A, (byte) 19),
		new TTagParam(0x8B, (byte) 20),
		new TTagParam(0x8C, (byte) 21),
		new TTagParam(0x8D, (byte) 22),
		new TTagParam(0x8E, (byte) 23),
		new TTagParam(0x8F, (byte) 24),
		new TTagParam(0x90, (byte) 25),
		new TTagParam(0x91, (byte) 28)		
	};
	
	/**
	 * Page 4: the tag 0x96 also appears in page 6 with a different token, which is harmless
	 * because each lookup is confined to the one table chosen by number.
	 */
	private static TTagParam[] tagPage4 = new TTagParam[]{

		new TTagParam(0x96, (byte) 5),

		new TTagParam(0x97, (byte) 6),
		new TTagParam(0x98, (byte) 7),
		new TTagParam(0x99, (byte) 8),
		new TTagParam(0x9A, (byte) 9),
		new TTagParam(0x9B, (byte) 10),
		new TTagParam(0x9C, (byte) 11),
		new TTagParam(0x9D, (byte) 12),
		new TTagParam(0x9E, (byte) 13),
		new TTagParam(0x9F, (byte) 14),
		new TTagParam(0xA0, (byte) 15),
		new TTagParam(0xA1, (byte) 16),
		new TTagParam(0xA2, (byte) 19),
		new TTagParam(0xA3, (byte) 22),
		new TTagParam(0xA4, (byte) 23),
		new TTagParam(0xA5, (byte) 24),
		new TTagParam(0xA6, (byte) 25),

	};
	
	
	/**
	 * Page 6: tag 0x96 sits out of sequence as token 6; encodeTag(6, 0x96) returns 6 while
	 * encodeTag(4, 0x96) returns 5.
	 */
	private static TTagParam[] tagPage6 = new TTagParam[]{

		new TTagParam(0xD4, (byte) 5),

		new TTagParam(0x96, (byte) 6),
		new TTagParam(0xD5, (byte) 7),
		new TTagParam(0xD6, (byte) 8),
		new TTagParam(0xD7, (byte) 9),
		new TTagParam(0xD8, (byte) 10),
		new TTagParam(0xD9, (byte) 11),
		new TTagParam(0xDA, (byte) 12),
		new TTagParam(0xDB, (byte) 13),
		new TTagParam(0xDC, (byte) 14),
		new TTagParam(0xDD, (byte) 15),
		new TTagParam(0xDE, (byte) 16),
		new TTagParam(0xDF, (byte) 17),
		new TTagParam(0xE0, (byte) 18),
		
	};
	
	
	/**
	 * Page 7: tags 0xAE to 0xB7 map one to one onto tokens 5 to 14.
	 */
	private static TTagParam[] tagPage7 = new TTagParam[]{

		new TTagParam(0xAE, (byte) 5),

		new TTagParam(0xAF, (byte) 6),
		new TTagParam(0xB0, (byte) 7),
		new TTagParam(0xB1, (byte) 8),
		new TTagParam(0xB2, (byte) 9),
		new TTagParam(0xB3, (byte) 10),
		new TTagParam(0xB4, (byte) 11),
		new TTagParam(0xB5, (byte) 12),
		new TTagParam(0xB6, (byte) 13),
		new TTagParam(0xB7, (byte) 14)
	};
	
	
	/**
	 * Page 8: tags 0xBA to 0xC9 map one to one onto tokens 5 to 20.
	 */
	private static TTagParam[] tagPage8 = new TTagParam[]{

		new TTagParam(0xBA, (byte) 5),

		new TTagParam(0xBB, (byte) 6),
		new TTagParam(0xBC, (byte) 7),
		new TTagParam(0xBD, (byte) 8),
		new TTagParam(0xBE, (byte) 9),
		new TTagParam(0xBF, (byte) 10),
		new TTagParam(0xC0, (byte) 11),
		new TTagParam(0xC1, (byte) 12),
		new TTagParam(0xC2, (byte) 13),
		new TTagParam(0xC3, (byte) 14),
		new TTagParam(0xC4, (byte) 15),
		new TTagParam(0xC5, (byte) 16),
		new TTagParam(0xC6, (byte) 17),
		new TTagParam(0xC7, (byte) 18),
		new TTagParam(0xC8, (byte) 19),
		new TTagParam(0xC9, (byte) 20)
	};
	
	/**
	 * Page 9: the same ten tag and token pairs as page 10 plus one extra entry, so decodeTag(9,
	 * 15) returns 0xE5 while decodeTag(10, 15) returns zero.
	 */
	private static TTagParam[] tagPage9 = new TTagParam[]{

		new TTagParam(0xCA, (byte) 5),

		new TTagParam(0xCB, (byte) 6),
		new TTagParam(0xCC, (byte) 7),
		new TTagParam(0xCD, (byte) 8),
		new TTagParam(0xCE, (byte) 9),
		new TTagParam(0xCF, (byte) 10),
		new TTagParam(0xD0, (byte) 11),
		new TTagParam(0xD1, (byte) 12),
		new TTagParam(0xD2, (byte) 13),
		new TTagParam(0xD3, (byte) 14),
		new TTagParam(0xE5, (byte) 15)
	};
	
	/**
	 * Page 10: identical pairs to the first ten of page 9, kept as a separate array so that the
	 * two page numbers resolve independently.
	 */
	private static TTagParam[] tagPage10 = new TTagParam[]{

		new TTagParam(0xCA, (byte) 5),

		new TTagParam(0xCB, (byte) 6),
		new TTagParam(0xCC, (byte) 7),
		new TTagParam(0xCD, (byte) 8),
		new TTagParam(0xCE, (byte) 9),
		new TTagParam(0xCF, (byte) 10),
		new TTagParam(0xD0, (byte) 11),
		new TTagParam(0xD1, (byte) 12),
		new TTagParam(0xD2, (byte) 13),
		new TTagParam(0xD3, (byte) 14)
	};
	
	/**
	 * Page 11: tags 0xDE to 0xE4 map onto tokens 5 to 11; 0xDE and 0xDF also occur in page 6 with
	 * other tokens.
	 */
	private static TTagParam[] tagPage11 = new TTagParam[]{

		new TTagParam(0xDE, (byte) 5),

		new TTagParam(0xDF, (byte) 6),
		new TTagParam(0xE0, (byte) 7),
		new TTagParam(0xE1, (byte) 8),
		new TTagParam(0xE2, (byte) 9),
		new TTagParam(0xE3, (byte) 10),
		new TTagParam(0xE4, (byte) 11)
	};
	
	
	/**
	 * Page 12: tags 0xE6 to 0xED map onto tokens 5 to 12.
	 */
	private static TTagParam[] tagPage12 = new TTagParam[]{

		new TTagParam(0xE6, (byte) 5),

		new TTagParam(0xE7, (byte) 6),
		new TTagParam(0xE8, (byte) 7),
		new TTagParam(0xE9, (byte) 8),
		new TTagParam(0xEA, (byte) 9),
		new TTagParam(0xEB, (byte) 10),
		new TTagParam(0xEC, (byte) 11),
		new TTagParam(0xED, (byte) 12)
	};
	
	/**
	 * Page 14: only two entries, tokens 5 and 6; any other token in this page decodes to zero.
	 */
	private static TTagParam[] tagPage14 = new TTagParam[]{

		new TTagParam(0xEE, (byte) 5),

		new TTagParam(0xEF, (byte) 6)
	};
	
	/**
	 * Page 15: tags 0xFA to 0x100 map onto tokens 5 to 11; tags are passed as int literals, so
	 * values above 0xFF are accepted, while each token is cast to byte.
	 */
	private static TTagParam[] tagPage15 = new TTagParam[]{

		new TTagParam(0xFA, (byte) 5),

		new TTagParam(0xFB, (byte) 6),
		new TTagParam(0xFC, (byte) 7),
		new TTagParam(0xFD, (byte) 8),
		new TTagParam(0xFE, (byte) 9),
		new TTagParam(0xFF, (byte) 10),
		new TTagParam(0x100, (byte) 11)
	};
	
	
	/**
	 * Page 16: tag 0x106 is listed before 0x105, so tag order does not follow token order here;
	 * encodeTag(16, 0x105) still returns 7.
	 */
	private static TTagParam[] tagPage16 = new TTagParam[]{

		new TTagParam(0x104, (byte) 5),
		new TTagParam(0x106, (byte) 6),
		new TTagParam(0x105, (byte) 7),
		new TTagParam(0x107, (byte) 8)	
	};
	
	
	/**
	 * Returns the table with the requested number
	 * 
	 * @param tableNo number of the table
	 * @return the table, or null if there is no table with that number
	 */
	private static TTagParam[] getTagTable(int tableNo){
		
		// Numbers 5 and 13 are not handled and fall to default along with any other value,
		// including negatives.
		switch (tableNo){
			case 0 :
				return tagPage0;
			case 1 :
				return tagPage1;
			case 2 :
				return tagPage2;
			case 3 :
				return tagPage3;
			case 4 :
				return tagPage4;
			case 6 :
				return tagPage6;
			case 7 :
				return tagPage7;
			case 8 :
				return tagPage8;
			case 9 :
				return tagPage9;
			case 10 :
				return tagPage10;
			case 11 :
				return tagPage11;
			case 12 :
				return tagPage12;
			case 14 :
				return tagPage14;
			case 15 :
				return tagPage15;
			case 16 :
				return tagPage16;
				
			
			default :
				return null;
		}
	}

	

	
	/**
	 * Encodes a WBXML tag.<br/>
	 * The mapping is according to the tables used by the device and/or the server.<br/>
	 * 
	 * @param tableNo  number of the table to use for the mapping
	 * @param searchedTag	tag to look for in the table
	 * @return the mapping code for the searchedTag or zero if not found
	 */
	public static int encodeTag(int tableNo, int searchedTag){
		
		// The first entry whose tag equals searchedTag decides the token. Example: encodeTag(1,
		// 0x33) reaches the third entry of page 1 and returns 7.
		TTagParam[] tagArray=getTagTable(tableNo);
		
		// A null array, from an unknown page number, skips the scan and ends in the zero return,
		// the same result as a tag missing from a known page.
		if (tagArray!=null){
			for (int k=0; k<tagArray.length; k++){
				if (tagArray[k].tag==searchedTag){
					return tagArray[k].token;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * decodes a WBXML tag.<br/>
	 * The mapping is according to the tables used by the device and/or the server.<br/>
	 *  
	 * 
	 * @param tableNo number of the table to use for the mapping
	 * @param searchValue  code to map to a tag
	 * @return the tag from the specific table or zero if not found
	 */
	public static int decodeTag(int tableNo, int searchValue){
		
		// Same scan as encodeTag but keyed on the token, so decodeTag(1, 7) returns 0x33, undoing
		// the encodeTag example.
		TTagParam[] tagArray=getTagTable(tableNo);
		
		if (tagArray!=null){
			for (int k=0; k<tagArray.length; k++){
				if (tagArray[k].token==searchValue){
					return tagArray[k].tag;
				}
			}
		}
		
		
		return 0;
	}

	
}
