/*
 * Decodes quoted-printable bytes. Each = (byte 61) followed by two hex digits becomes one byte; an
 * = followed by a carriage return is a soft line break that writes nothing and skips that byte and
 * the next. All other bytes are copied, and a null array or empty range gives null.
 */
package com.vallevel.sync.client.pim;

import java.io.ByteArrayOutputStream;

public class BQPEncoder
{
  private static boolean debug = BPimConnector.LOCAL_DEBUG;

  // decodes the quoted-printable bytes between start and end
  public final byte[] decode(byte[] data, int start, int end)
  {
    if ((data == null) || (end <= start))
      return null;
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    for (int i = start; i < end; i++)
    {
      if (data[i] == 61)
      {
        // When fewer than two bytes follow the = before end, nothing is written. Non-hex digits
        // count as 0. Example: =4A gives 4 shifted left by 4 plus 10, which is 0x4A.
        if (i + 2 < end)
        {
          byte high = data[(i + 1)];
          if (high != 13)
          {
            byte shifted = (byte)(hexDigitValue(high) << 4);
            byte decoded = (byte)(shifted + hexDigitValue(data[(i + 2)]));
            stream.write(decoded);
          }
        }
        i += 2;
      }
      else
      {
        stream.write(data[i]);
      }
    }
    return stream.toByteArray();
  }

  private static byte hexDigitValue(byte digit)
  {
    if ((digit >= 48) && (digit <= 57))
      return (byte)(digit - 48);
    if ((digit >= 97) && (digit <= 102))
      return (byte)(digit - 97 + 10);
    if ((digit >= 65) && (digit <= 70))
      return (byte)(digit - 65 + 10);
    return 0;
  }
}
