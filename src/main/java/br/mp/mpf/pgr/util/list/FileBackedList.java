/*
 * Serializes each added object into its own byte record, appends the records to a
 * MemoryFileOutputStream, and keeps each record's byte length so the items can be read back one by
 * one in insertion order. While in writing mode, add appends records. The first call to next
 * flushes the stream, takes its input stream and switches to reading mode for good, after which
 * add throws. The iterator delegates to next and shares the same read index, so the items can be
 * traversed only once.
 */
package br.mp.mpf.pgr.util.list;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.io.MemoryFileOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilização:
 * <ol>
 *     <li>Adicionar item com método add.</li>
 *     <li>Obter itens com o iterator.</li>
 * </ol>
 */
public class FileBackedList<D> implements Closeable {

  private static final Logger log = LoggerFactory.getLogger(FileBackedList.class);

  private final MemoryFileOutputStream memoryFileOutputStream;

  private boolean writing = true;

  /**
   * Records are written back to back with no delimiter, so next relies on these lengths, kept in
   * add order, to cut the stream into records.
   */
  private ArrayList<Integer> lenghts = new ArrayList<Integer>(100);

  private int size = 0;

  /**
   * Position of the next record to read; shared by next and the iterator's hasNext.
   */
  private int index = 0;

  private InputStream inputStream;

  public FileBackedList() {

    // 1024 * 1024 gives a threshold of 1,048,576.
    this(1024 * 1024);
  }

  public FileBackedList(final int threshold) {
    this.memoryFileOutputStream = new MemoryFileOutputStream(threshold);
  }

  public int size() {

    return this.size;
  }

  public void add(final D object) {

    if (!this.writing) {
      throw new InfraestruturaException("FileBackedList is closed.");
    }
    try {
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
      // Each item gets a fresh ObjectOutputStream, so each record carries its own stream header
      // and can be deserialized alone.
      final ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
      objectOutputStream.writeObject(object);
      final byte[] byteArray = byteArrayOutputStream.toByteArray();
      this.lenghts.add(byteArray.length);
      this.size++;
      this.memoryFileOutputStream.write(byteArray);
    } catch (final IOException e) {
      throw new InfraestruturaException(e);
    }
  }

  public D next() {

    try {
      // First read switches the list from writing to reading mode.
      if (this.writing) {
        this.writing = false;
        this.memoryFileOutputStream.flush();
        this.inputStream = this.memoryFileOutputStream.getInputStream();
      }

      // Once every record has been read, next returns null instead of throwing.
      if (this.index >= this.lenghts.size()) {
        return null;
      }

      final int i = this.index++;
      final int lenght = lenghts.get(i);
      final byte[] buffer = new byte[lenght];
      // The whole record must arrive in this single read; a shorter read is reported as a
      // deserialization error.
      final int reads = this.inputStream.read(buffer);
      if (reads != lenght) {
        throw new InfraestruturaException("Erro ao deserializar objeto.");
      }
      final ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(buffer));
      return (D) objectInputStream.readObject();
    } catch (final IOException e) {
      throw new InfraestruturaException(e);
    } catch (final ClassNotFoundException e) {
      throw new InfraestruturaException(e);
    }
  }

  @Override
  public void close() {

    try {
      // A failure while closing is only logged and is not rethrown.
      this.memoryFileOutputStream.close();
    } catch (final IOException e1) {
      log.error("Erro ao fechar outputStream interno.", e1);
    }
  }

  public Iterator<D> iterator() {

    return new Iterator<D>() {

      @Override
      public boolean hasNext() {

        // For example, after 3 adds and 3 reads, index 3 is not below size 3, so the result is
        // false.
        if (index < size) {
          return true;
        }
        return false;
      }

      @Override
      public D next() {

        return FileBackedList.this.next();
      }

      @Override
      public void remove() {

        throw new InfraestruturaException("Não implementado, por se tratar de lista que só receber valor.");

      }
    };
  }
}
